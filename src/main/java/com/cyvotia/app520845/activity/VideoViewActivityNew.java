/*
 * Plays the video at the intent's "url" extra full screen in landscape, with an overlay of play,
 * back and seek controls. onCreate binds an audio client that releases any audio still playing,
 * then registers listeners before setting the video source. Once the player is prepared, a
 * VideoViewWatcher reports position and buffer levels. Playback starts on the UI thread when the
 * buffer first passes the configured pre-buffer threshold. The overlay is shown on touch or resume
 * and hidden after controlDisplayTime by a ControlsOffTask on a daemon Timer. The controlsOn flag
 * gates the buttons and the slider.
 */
package com.cyvotia.app520845.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.VideoView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.media.audio.AudioServiceClient;
import com.cyvotia.app520845.media.audio.IAudioServiceClientCallback;
import com.cyvotia.app520845.media.video.VideoViewWatcher;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.DialogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewActivityNew extends BaseActivity {
  private VideoView mVideoPlayer;
  private AudioServiceClient audioClient;
  private VideoViewWatcher mWatcher;
  /**
   * Formats percentages with no decimals, so 39.6 prints as "40".
   */
  private final NumberFormat numberFormat = new DecimalFormat("#0");
  /**
   * The currently pending hide task; each scheduleControlsOff call cancels it and replaces it.
   */
  private ControlsOffTask controlsOffTask;
  /**
   * Tracks whether the overlay is shown. The play, back and slider handlers act only while it is
   * true, so hidden controls cannot be triggered.
   */
  private boolean controlsOn = true;
  /**
   * A daemon timer thread that runs every ControlsOffTask; onDestroy cancels it.
   */
  private final Timer controlsOffTimer = new Timer(true);
  /**
   * The overlay display time in milliseconds.
   */
  private final int controlDisplayTime = 5000;
  /**
   * Set once when buffering first reaches the threshold. It stops playback from being started
   * twice and keeps the play button inert until then.
   */
  private boolean started = false;
  /**
   * Compared directly with the watcher's buffer value; 0 or less turns pre-buffering off.
   */
  private float preBufferPercent = 0; 
  private ImageButton btnPlay = null;  

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Volume keys control the music stream for this activity
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Set view
    setContentView(R.layout.videoview);
    
    
    
    /*
     * Audio client, used to release any playing audio
     */
    audioClient = new AudioServiceClient();
    
    // Only onReady does anything here: if the audio service is playing when the client becomes
    // ready, it is released so it does not play over the video.
    audioClient.init(this, null, null, null, null, 
    new IAudioServiceClientCallback()
    {

		public void onBufferUpdate(float percentComplete) {
			// Do nothing			
		}

		public void onComplete() {
			// Do nothing			
		}

		public void onError(String errorMessage) {
			// Do nothing			
		}

		public void onPause() {
			// Do nothing			
		}

		public void onPrepared() {
			// Do nothing			
		}

		public void onProgressUpdate(float percentComplete) {
			// Do nothing			
		}

		public void onReady() {
			
			if(audioClient.isPlaying() == true){
				audioClient.release();	
			}
		}

		public void onRelease() {
			// Do nothing			
		}

		public void onResume() {
			// Do nothing			
		}

		public void onSeekComplete() {
			// Do nothing			
		}

		public void onStart() {
			// Do nothing			
		}
    	
    });
    
    
    
    /*
     * Config: Pre buffer
     */
    preBufferPercent = SystemManager.getInstance()
    							.getConfigSystem().getSysConfig()
    							.getFloatProperty("video.buffer.percent", 0);
    
    

    
    /*
     * Before displaying anything, set the screen orientation to landscape
     * and make the window fullscreen
     */
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    /*
     * Set the window format to be translucent
     */
    getWindow().setFormat(PixelFormat.TRANSLUCENT);

    /*
     * Page controls
     */
    final SeekBar progressBar = (SeekBar) findViewById(R.id.video_progress);
    btnPlay = (ImageButton)findViewById(R.id.btn_video_play);
    Button btnBack = (Button)findViewById(R.id.btn_video_back);

    /*
     * Video URL passed in the intent extras
     */
    String url = getIntent().getExtras().getString("url");
    Uri uri = Uri.parse(url);

    /*
     * Display a progressive dialog while buffering
     */      
    final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true, true);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		public void onCancel(DialogInterface dialog) {
			finish();
		}
    });

    /*
     * Get the video player from the view and show an error dialog
     * when playback fails
     */
    mVideoPlayer = (VideoView) findViewById(R.id.video_surface);
    mVideoPlayer.setKeepScreenOn(true);
    // Returning true marks the error as handled, so MediaPlayer does not go on to call the
    // completion listener.
    mVideoPlayer.setOnErrorListener(new OnErrorListener(){
      public boolean onError(MediaPlayer mp, int what, int extra) {
    	dialog.dismiss();
        DialogUtils.errorDialog(VideoViewActivityNew.this, getText(R.string.video_error_message));
        return true;
      }
    });

   
    
    /*
     * Play/pause button functionality
     */
    btnPlay.setOnClickListener(new Button.OnClickListener(){
      public void onClick(View v) {
    	  
    	if(controlsOn && started){
        if(mVideoPlayer.isPlaying()){
          mVideoPlayer.pause();
          btnPlay.setImageResource(R.drawable.play_icon);
        }
        else{
          mVideoPlayer.start();
          btnPlay.setImageResource(R.drawable.pause_icon);
        }    		
      }
      }
    });
    
    
    /*
     * Back button
     */
    btnBack.setOnClickListener(new Button.OnClickListener(){
      public void onClick(View v) {
    	if(controlsOn)
    		onBackPressed();
      }
    });
    
    
    
    /*
     * Set the onPreparedListener
     */
    mVideoPlayer.setOnPreparedListener( new OnPreparedListener(){
      // The watcher is created only after preparation; until then mWatcher is null, which
      // onDestroy checks.
      public void onPrepared(MediaPlayer mp) {
    	  
    	  
    	  // Initialize the video watcher  
        mWatcher = new VideoViewWatcher(mVideoPlayer) {

          @Override
          public void onPositionChange(float percentageComplete) {
            int max = progressBar.getMax();
            // percentageComplete is treated as a 0 to 1 fraction here; with max 1000 and 0.25,
            // progress becomes 250.
            int progress = (int)(max * percentageComplete);
            progressBar.setProgress(progress);
          }

          @Override
          public void onBufferChange(float percentageComplete) {
        	
        	LogSystem.getLogger().info("Video buffer at " + percentageComplete);
        	
        	/*
        	 * Start the video right away if prebuffer is turned off ( buffer percent is 0 or less ) or
        	 * the buffer is more than preBufferPercent.  
        	 */
        	if(!started &&  (preBufferPercent <=0  || percentageComplete > preBufferPercent)){
        		
        		started = true;
        		
        		// The dialog, player and controls are touched only through runOnUiThread from this
        		// callback.
        		runOnUiThread(new Runnable(){
                    public void run() {
                        dialog.dismiss();

                        mVideoPlayer.start();
                        
                        // Show the controls and switch to the pause icon
                        controlsOn();
                        scheduleControlsOff(controlDisplayTime);
                        btnPlay.setImageResource(R.drawable.pause_icon);                        
                    }
                });
        		
        		
        		
        	}
        	else{
        		
        		// Shows progress toward the preBufferPercent threshold. For example, a buffer of 4
        		// with a threshold of 10 displays "Buffering... 40%".
        		final float percent =  percentageComplete/preBufferPercent * 100f; 
        		
        		runOnUiThread(new Runnable(){
                    public void run() {
                        dialog.setMessage("Buffering... " + numberFormat.format(percent) + "%");
                    }
                });
        		
        		
        	}
            // Unlike position, the buffer value is treated as 0 to 100 here; with max 1000, a
            // buffer of 40 gives secondary progress 400.
            int max = progressBar.getMax();
            int secondary = (int)(max * (percentageComplete/100f));
            progressBar.setSecondaryProgress(secondary);
          }
        };
        mWatcher.start();
      }
    });
    
    
    /*
     * At completion rewind the video and display the play button
     */
    mVideoPlayer.setOnCompletionListener(new OnCompletionListener(){
      public void onCompletion(MediaPlayer mp) {
    	
    	// Rewinds so that pressing play restarts from the beginning.
    	mVideoPlayer.seekTo(0);
        btnPlay.setImageResource(R.drawable.play_icon);
      }
    });
    
    
    /*
     * On screen taps, display the controls and schedule them to be removed
     */
    mVideoPlayer.setOnTouchListener(new OnTouchListener(){
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          controlsOn();
          scheduleControlsOff(controlDisplayTime);
        }
        // Returns false so the touch is not consumed and can still reach the view's other
        // handling.
        return false;
      }
    });

    /*
     * Set the video source
     */
    mVideoPlayer.setVideoURI(uri);

    /*
     * Set functionality for the video slider. Touching the slider pauses the
     * watcher, releasing it seeks the video to the slider position
     */
    progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
      public void onStopTrackingTouch(SeekBar seekBar) {
    	if(controlsOn){
          int progress = seekBar.getProgress();
   
          // For example, progress 300 of max 1000 on a 120000 ms video seeks to 36000 ms.
          float currentPosition = (float)progress / seekBar.getMax();
          int millis = (int)(mVideoPlayer.getDuration() * currentPosition);
          
          mVideoPlayer.seekTo(millis);

          // If playing, return to non-paused state
          if(mVideoPlayer.isPlaying()){
            // Resumes the watcher that onStartTrackingTouch paused, but only if the video is still
            // playing.
            mWatcher.unpause();
          }
          scheduleControlsOff(controlDisplayTime);
    	}
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
        // The pending hide is cancelled while dragging so the slider stays visible;
        // onStopTrackingTouch schedules it again.
        cancelControlsOff();
        if (controlsOn && mVideoPlayer.isPlaying()) {
          mWatcher.pause();
        }
      }
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing            
      }
    });
  }
  
  @Override
  protected void onDestroy() {
	  // Teardown stops the watcher, the hide timer, playback and the audio binding; each may be
	  // absent if onCreate stopped early.
	  if(mWatcher != null){
		  mWatcher.finish();
	  }
	  
	  controlsOffTimer.cancel();
	  
	  if(mVideoPlayer != null){
		  mVideoPlayer.stopPlayback();
	  }
	  
	  if(audioClient !=  null){
		  audioClient.unbind();
	  }
	  
	  started = false;
	  
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // The play icon is shown so that the button reflects the paused state on return.
    if (mVideoPlayer != null) {
      mVideoPlayer.pause();
      btnPlay.setImageResource(R.drawable.play_icon);
    }
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    // Each resume shows the overlay again for controlDisplayTime.
    controlsOn();
    scheduleControlsOff(controlDisplayTime);
    super.onResume();
  }

  /**
   * Runs on the timer thread and posts the hide to the UI thread, because views may only change
   * there.
   */
  private final class ControlsOffTask extends TimerTask {
    @Override
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          controlsOff();
        }
      });
    }
  }

  private final void cancelControlsOff() {
      if (controlsOffTask != null) {
        controlsOffTask.cancel();
      }
  }

  private final void scheduleControlsOff(final int time) {
    cancelControlsOff();
    controlsOffTask = new ControlsOffTask();
    // Only the latest request counts: taps at 0 ms and at 3000 ms hide the controls at 8000 ms.
    controlsOffTimer.schedule(controlsOffTask, time);
  }

  private final void controlsOn() {
    // Does nothing when already shown, so repeated taps do not restart the fade.
    if (!controlsOn) {
      final View controls = findViewById(R.id.video_controls);
      final View nav = findViewById(R.id.video_navigation);
      viewOn(controls);
      viewOn(nav);
      controlsOn = true;
    }
  }

  private final void controlsOff() {
    if (controlsOn) {
      final View controls = findViewById(R.id.video_controls);
      final View nav = findViewById(R.id.video_navigation);
      viewOff(controls);
      viewOff(nav);
      controlsOn = false;
    }
  }

  private final void viewOn(final View panel) {
    // Raises the panel above its siblings, such as the video surface, so the overlay draws on top.
    panel.getParent().bringChildToFront(panel);
    final Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    controller.reset();
    controller.setAnimationListener(new AnimationListener() {
      public void onAnimationStart(Animation animation) {
        // The panel becomes visible when the fade-in starts, so the animation can be seen.
        panel.setVisibility(View.VISIBLE);
      }

      public void onAnimationRepeat(Animation animation) {
        // Nothing
      }

      public void onAnimationEnd(Animation animation) {
        // Nothing
      }
    });
    // Keeps the animation's final state once it ends instead of reverting to the starting alpha.
    controller.setFillAfter(true);
    panel.startAnimation(controller);
  }

  private final void viewOff(final View panel) {
    final Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    controller.reset();
    controller.setAnimationListener(new AnimationListener() {
      public void onAnimationStart(Animation animation) {
        // Nothing
      }

      public void onAnimationRepeat(Animation animation) {
        // Nothing
      }

      public void onAnimationEnd(Animation animation) {
        // The panel is set to GONE only after the fade-out finishes, so the fade can be seen
        // before the panel stops taking layout space and touches.
        panel.setVisibility(View.GONE);
      }
    });
    controller.setFillAfter(true);
    panel.startAnimation(controller);
  }
}
