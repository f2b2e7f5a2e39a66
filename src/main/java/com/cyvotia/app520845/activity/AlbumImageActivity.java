/*
 * Shows one album image full screen with its caption, under a social action bar built from the
 * intent's "url", "feed_url" and "caption" extras. onCreate gives the flipper, image view and
 * caption view to an AlbumLoadMessageHandler, then asks the image cache for the url with an
 * ImageLoadCallback bound to this activity. When an IMAGE_LOADED message arrives in
 * handleThreadMessage, it is passed to that handler. The handler is disposed in onDestroy. Back at
 * task root opens MainActivity instead of leaving the app.
 */
package com.cyvotia.app520845.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.album.callback.ImageLoadCallback;
import com.cyvotia.app520845.album.handler.AlbumLoadMessageHandler;
import com.cyvotia.app520845.message.Messages;
import com.cyvotia.app520845.socialize.SocializeUtils;
import com.cyvotia.app520845.systems.LogSystem;

public class AlbumImageActivity extends BaseActivity {

    private AlbumLoadMessageHandler handler;
    private ImageLoadCallback callback;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getExtras() is null when the launching intent carries no extras, so a launch without
        // them fails here with a NullPointerException.
        String url = getIntent().getExtras().getString("url");
        String feedUrl = getIntent().getExtras().getString("feed_url");
        String caption = getIntent().getExtras().getString("caption");
        
        SocializeUtils socialize = new SocializeUtils();
        setContentView(socialize.insertActionBar(
        		this, R.layout.album_image_view, feedUrl, url, caption));

        final ViewFlipper flipper = (ViewFlipper)findViewById(R.id.album_content_flipper);
        final ImageView imageView = (ImageView) findViewById(R.id.album_image);
        final TextView captionView = (TextView)findViewById(R.id.album_caption);
        
        // Resets the flipper to its first child before the load starts; the handler receives the
        // flipper so it can change what is shown later.
        flipper.setDisplayedChild(0);

        if(handler != null) {
            LogSystem.getLogger().info("Disposing image");
            handler.dispose();
        }        

        // The handler must exist before the cache request below, because the loaded result is
        // routed to it from handleThreadMessage.
        handler = new AlbumLoadMessageHandler(flipper, imageView, captionView, url, caption);		
        
        callback = new ImageLoadCallback(this);
        
        SystemManager.getInstance().getCacheSystem().getImageCache().get(url, callback);
    }
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app520845.activity.BaseActivity#handleThreadMessage(android.os.Message)
	 */
	@Override
	protected void handleThreadMessage(Message msg) {
	    // remote image loaded
	    if(msg.what == Messages.IMAGE_LOADED) {
	        // handler is non-null here because onCreate assigns it before the image request that
	        // leads to this message.
	        handler.handleMessage(this, msg);
	    }	    
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
	    if(handler != null) {
            LogSystem.getLogger().info("Disposing image");
            handler.dispose();
        }
	    
	    super.onDestroy();
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean handled = false;

        // When this screen is the only activity in its task, Back starts MainActivity and finishes
        // this one, so the user lands on the main screen rather than leaving the app; otherwise
        // the default key handling decides.
        if((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (isTaskRoot()))
        {
            final Intent intent = new Intent(AlbumImageActivity.this, MainActivity.class);
            startActivity(intent);
            AlbumImageActivity.this.finish();

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
	
}
