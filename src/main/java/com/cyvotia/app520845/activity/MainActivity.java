/*
 * Main screen. onCreate starts SystemManager and its ORM system, applies the theme, and wires the
 * sections drawer and its refresh icon. It also sets up an optional ad view and click listeners
 * for the album grid, feed list and error view, then opens the last history entry or the home
 * section. Background messages reach handleThreadMessage: STATUS_MSG sets the drawer's status
 * text, and every other message goes to the message system. Each lifecycle callback forwards to
 * SystemManager and the ORM system inside a try, so a failure is reported and the super call still
 * runs.
 */
package com.cyvotia.app520845.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.album.listener.AlbumThumbnailOnClickListener;
import com.cyvotia.app520845.config.AppConfig;
import com.cyvotia.app520845.config.Section;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.error.ErrorPageButtonClickListener;
import com.cyvotia.app520845.feed.FeedManager;
import com.cyvotia.app520845.feed.callback.FeedLoadCallBack;
import com.cyvotia.app520845.feed.listener.FeedEntryOnClickListener;
import com.cyvotia.app520845.message.Messages;
import com.cyvotia.app520845.section.SectionOnClickListener;
import com.cyvotia.app520845.section.Sections;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.ui.CustomImageView;
import com.cyvotia.app520845.util.ConnectionUtils;
import com.cyvotia.app520845.util.DialogUtils;
import com.cyvotia.app520845.util.DisplayUtils;
import com.cyvotia.app520845.util.StringUtils;

/**
 * Main Screen of the application.  Calls into initialization and
 * routing code.
 *
 */
public class MainActivity extends BaseActivity
{

    /**
     * Stays null when ads are disabled; onDestroy and doRefresh check for null before using it.
     */
    private View adView;
    private TextView statusBar;

    /**
     * Extra bottom margin given to the content when an ad appears. The literal 50 is replaced in
     * onCreate with what DisplayUtils.getDIP(50) returns.
     */
    private int adMargin = 50;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.main);

            // SystemManager must be set up before any of the getXxxSystem calls below use it.
            SystemManager.getInstance().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);

            // Converted only after SystemManager.onCreate, in case getDIP depends on it.
            adMargin = DisplayUtils.getDIP(50);

            final AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();

            appConfig.getTheme().apply(MainActivity.this, appConfig.getAppName());

            final LinearLayout marker = (LinearLayout)findViewById(R.id.ad_marker);
            final View sliderText = findViewById(R.id.slider_text);
            final CustomImageView sliderRefresh = (CustomImageView)findViewById(R.id.slider_refresh);
            final SlidingDrawer slider = (SlidingDrawer)findViewById(R.id.slider);            
            // Shared by the listeners below: layout, drawer open and drawer close recompute it,
            // and the touch listener reads it. It holds screen coordinates from
            // getGlobalVisibleRect, which is why touches are compared using getRawX/getRawY.
            final Rect imageRect = new Rect();
            
            
            sliderRefresh.setOnLayoutListener(new CustomImageView.OnLayoutListener(){
                public void onLayout(Rect rect) {
                    getRefreshRect(sliderRefresh, imageRect);        
                }             
            });            
            
            slider.setOnTouchListener(new View.OnTouchListener(){
            
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                   
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        
                        if(LogSystem.getLogger().isDebugEnabled()) {
                            LogSystem.getLogger().debug("Slider touch at ["
                                    + ((int)event.getRawX()) + "," + ((int)event.getRawY()) + "]");
                        }

                        
                        // A press inside the enlarged refresh area starts a refresh. Returning
                        // true consumes the event, so the drawer does not also start a drag.
                        if(imageRect.contains(((int)event.getRawX()), ((int)event.getRawY()))) {                
                            if(LogSystem.getLogger().isDebugEnabled()) {
                                LogSystem.getLogger().debug("Refresh touched");
                            }
                            
                            doRefresh();
                            return true;
                        }
                                                
                    }
                    
                    // Any other touch returns false, leaving dragging and opening to the drawer
                    // itself.
                    return false;
                }
            });
            
            slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    // The refresh icon moves with the drawer, so its hit area is recomputed after
                    // each open and close.
                    getRefreshRect(sliderRefresh, imageRect);
                }
            });
            
            slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    getRefreshRect(sliderRefresh, imageRect);
                }           
            });
            
            // The slider text view doubles as the status bar that STATUS_MSG messages update.
            statusBar = (TextView)sliderText;

            if(SystemManager.getInstance().getAdSystem().isEnabled()) {

                LogSystem.getLogger().info("Creating ad view...");
                // The ad view is created against the marker but added to it only after a
                // successful update.
                adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);

                IAdUpdateCallback callback = new IAdUpdateCallback() {

                    @Override
                    public void onAdUpdateSucceeded() {                            
                        // The ad joins the layout only after a successful update, and the content
                        // flipper's bottom margin grows by adMargin so the ad does not cover it.
                        marker.addView(adView);

                        marker.setVisibility(LinearLayout.VISIBLE);   

                        final ViewGroup contentView = (ViewGroup)MainActivity.this.findViewById(R.id.main_content_flipper);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentView.getLayoutParams();

                        params.bottomMargin += adMargin;
                        contentView.setLayoutParams(params);
                    }

                    @Override
                    public void onAdUpdateFailed(int resultCode, String resultMessage) {                            
                        // On failure the marker is hidden, so no empty ad strip takes space.
                        marker.setVisibility(LinearLayout.GONE);
                        LogSystem.getLogger().warn("Failed to retrieve ad.  Code ["+resultCode+"], Msg ["+resultMessage+"]");
                    }

                };

                //Output an error to the LogSystem if it fails, but otherwise do nothing.
                SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, callback);

            } else {                    
                if(LogSystem.getLogger().isDebugEnabled()) {
                    LogSystem.getLogger().debug("Ads disabled.  See previous log messages for reason.");                    
                }

            }

            GridView gridView = (GridView) findViewById(R.id.albumview);
            gridView.setOnItemClickListener(new AlbumThumbnailOnClickListener(this));

            ListView entryList = (ListView) findViewById(R.id.feedview);
            entryList.setOnItemClickListener(new FeedEntryOnClickListener(this));
            findViewById(R.id.errorview).findViewById(R.id.error_image).setOnClickListener(new ErrorPageButtonClickListener(this));

            // adView is passed even when ads are disabled, in which case it is null.
            SectionOnClickListener listener = new SectionOnClickListener(this, adView);

            Sections.initSections(this, listener);

            // Hides the refresh icon and shows the progress indicator while the first section
            // loads.
            showSliderProgress();

            // Resumes the last history entry when one exists. Otherwise it opens the home section,
            // mapping its section type to a view type first.
            if (SystemManager.getInstance().getHistorySystem().getLast() != null) {
                SystemManager.getInstance().getHistorySystem().go(this, SystemManager.getInstance().getHistorySystem().getLast());
            } else {
                Section homeSection = SystemManager
                        .getInstance()
                        .getConfigSystem()
                        .getAppConfig()
                        .getHomeSection();

                int type = SystemManager.getInstance().getViewSystem()
                        .getViewForType(homeSection.getSectionType());

                SystemManager.getInstance().getHistorySystem().go(this, homeSection.getUrl(), homeSection.getSectionName(), type);
            }
        } catch (Exception ex) {        	
        	// A failure anywhere in setup is reported instead of crashing, and the remaining setup
        	// steps are skipped.
        	ErrorHandler.handleException(ex);
        }
    }

    protected void handleThreadMessage(Message msg) {

        // status text update
        if(msg.what == Messages.STATUS_MSG) {
            String message = msg.getData().getString("text");
            // Null or empty text leaves the previous status in place; STATUS_MSG never reaches the
            // message system.
            if(!StringUtils.isEmpty(message)) {
                statusBar.setText(message);
            }
            return;
        } else {
            SystemManager.getInstance().getMessageSystem().handleMessage(this, msg);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
       
        // The ORM system is torn down before SystemManager, the reverse of the order in onCreate.
        try {
            SystemManager.getInstance().getORMSystem().onDestroy(this);
            SystemManager.getInstance().onDestroy(this);

            if(adView != null) {
                // The ad is detached from its parent before a WebView ad is destroyed, and the
                // field is cleared so nothing uses it afterwards.
                ViewGroup vG = (ViewGroup)adView.getParent();
                if(vG != null) {
                    vG.removeView(adView);
                }
                if(adView instanceof WebView) {
                    WebView wv = (WebView)adView;
                    wv.destroy();
                }
                adView = null;
            }
            
        } catch (Exception ex) {
        	ErrorHandler.handleException(ex);
        }

        // Runs even if the teardown above threw, because the exception is caught first.
        super.onDestroy();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        try {
            SystemManager.getInstance().onPause(this);
            SystemManager.getInstance().getORMSystem().onPause(this);
        } catch (Exception ex) {
        	ErrorHandler.handleException(ex);
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        try {
            SystemManager.getInstance().onResume(this);
            SystemManager.getInstance().getORMSystem().onResume(this);            
        } catch (Exception ex) {
        	ErrorHandler.handleException(ex);
        }
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        try {
            SystemManager.getInstance().onStart(this);
            SystemManager.getInstance().getORMSystem().onStart(this);
        } catch (Exception ex) {
        	ErrorHandler.handleException(ex);
        }
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        try {
            SystemManager.getInstance().onStop(this);
            SystemManager.getInstance().getORMSystem().onStop(this);
        } catch (Exception ex) {
        	ErrorHandler.handleException(ex);
        }
        super.onStop();
    }
    
    public void onBackPressed() {
                
        //Close the slider drawer if it's open
        SlidingDrawer slider = (SlidingDrawer)findViewById(R.id.slider);
        // An open drawer takes priority: Back only closes it.
        if(slider != null && slider.isOpened()) {
            slider.animateClose();
            return;
        }
        
        // With the drawer closed, back steps through the in-app history first and only falls
        // through to the default when there is no previous entry.
        if(!SystemManager.getInstance().getHistorySystem().goToPrevious(this)) {
            super.onBackPressed();
        }
    }
    
    @Override
   	public boolean onCreateOptionsMenu(Menu menu) {
   		super.onCreateOptionsMenu(menu);
   		
   	    MenuInflater inflater = getMenuInflater();
   	    inflater.inflate(R.menu.context_menu, menu);

   		return true;
    }
    
    /**
     * Ignores the requested animations and always passes 0, 0, so any transition requested through
     * this activity is suppressed.
     */
    @Override
    public void overridePendingTransition(int arg0, int arg1) {
       super.overridePendingTransition(0, 0);
    }
    
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {

   		// Starts as handled; only an unknown item id sets it to false.
   		boolean handled = true;

   		switch(item.getItemId()) {

   			case R.id.mnu_refresh:
   				doRefresh();
   				break;
   			case R.id.mnu_sections:
   				SlidingDrawer slider = (SlidingDrawer)findViewById(R.id.slider);
   				if(slider != null) {   					
   					slider.animateOpen();
   				}   				
   				break;
   			default:
   				handled = false;
   		}

   		return handled;
   	}
    
    /**
     * Reloads the section shown last, or the home section when history is empty. Its type is
     * looked up in the config's sections map, keyed by url, so the url must appear there. An
     * "album" section reloads into the album grid with ALBUM_LOADED; any other type reloads into
     * the feed list with FEED_LOADED. Both use RELOAD_ERROR for failures.
     */
    private void doRefresh() {

        if(ConnectionUtils.isNetworkAvailable(this)) {            
            showSliderProgress();            
            String url;
            String section;
            if (SystemManager.getInstance().getHistorySystem().getLast() != null) {
                url = SystemManager.getInstance().getHistorySystem().getLast().url;
                section = SystemManager.getInstance().getHistorySystem().getLast().section;                
            } else {
                Section homeSection = SystemManager
                .getInstance()
                .getConfigSystem()
                .getAppConfig()
                .getHomeSection();

                url = homeSection.getUrl();
                section = homeSection.getSectionName();
            }
            
            String sectionType = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url).getSectionType();
            FeedLoadCallBack fCallBack;                                           
            
            // A section with no type would make equals throw here; the comparison is
            // case-sensitive, so "Album" takes the feed branch.
            if(sectionType.equals("album")) {       
                fCallBack = new FeedLoadCallBack(this, url, section, R.id.albumview, R.id.slider, 
                        Messages.ALBUM_LOADED, Messages.RELOAD_ERROR, false);
            } else {
                fCallBack = new FeedLoadCallBack(this, url, section, R.id.feedview, R.id.slider, 
                        Messages.FEED_LOADED, Messages.RELOAD_ERROR, false);
            }
            
            FeedManager.getInstance().updateFeedAsync(this, url, fCallBack);
            
            if(adView != null) {
                // The ad is refreshed with a null callback, so a reload never adds the ad to the
                // layout again or grows the margin again.
                SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, null);
            }
            
        } else {
            // Without a network, only the dialog appears: the progress indicator is not shown and
            // nothing reloads.
            DialogUtils.errorDialog(this, "No Internet Connection");
        }
    
    }
    

    /**
     * Shows the progress indicator for the refresh button.
     */
    private final void showSliderProgress()
    {
        View imgRefresh = findViewById(R.id.slider_refresh);
        findViewById(R.id.slider_progress).setVisibility(View.VISIBLE);
        imgRefresh.setVisibility(View.GONE);
    }
    
    /**
     * Fills imageRect with the icon's on-screen bounds. It then grows each side by 4 pixels, for
     * example (100,200,140,240) becomes (96,196,144,244), so near misses still count as refresh
     * taps.
     */
    private final void getRefreshRect(CustomImageView imageView, Rect imageRect) {        
        imageView.getGlobalVisibleRect(imageRect);                
        // enlarge the touch area around the refresh icon
        imageRect.inset(-4, -4);
    }
    

}
