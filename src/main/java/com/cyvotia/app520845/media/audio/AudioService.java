package com.cyvotia.app520845.media.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.activity.FeedLaunchActivity;
import com.cyvotia.app520845.activity.MainActivity;
import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.media.MediaPlayerWatcher;
import com.cyvotia.app520845.systems.LogSystem;
import com.cyvotia.app520845.util.StringUtils;
import com.cyvotia.remote.IAudioServiceBinder;
import com.cyvotia.remote.IAudioServiceCallback;

/**
 *  The media player service driver - call AudioServiceClient.init to bind
 *  to this service
 */
public class AudioService extends Service implements OnPreparedListener, OnBufferingUpdateListener,
		OnSeekCompleteListener, OnCompletionListener {
	
    private NotificationManager notificationManager;
	private MediaPlayer mediaPlayer;
	private IAudioServiceCallback callback;
	
    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.audio_service_started;
    
    // some state variables
    private float lastBufferPosition = 0;
    private MediaPlayerWatcher watcher;
    private String audioUrl;
    private String previousAudioUrl;
    private String entryUrl;
    private String feedUrl;
    private String title;
    
    private final IAudioServiceBinder.Stub mBinder = new IAudioServiceBinder.Stub() {
    	@Override
    	public void init(String fUrl, String aUrl, String title, String entryUrl) throws RemoteException {
    		
    		try {
    			LogSystem.getLogger().info("MediaPlayerService init for " + entryUrl);
    			
    			// The old url is kept only when one was set, so an empty current url never wipes a
    			// stored previous one.
    			if (!StringUtils.isEmpty(audioUrl)) {
    				// store the previous audio url so it can be retrieved later - if the player isn't prepared yet (nothing 
    				// is playing anyway), this doesn't matter
    				previousAudioUrl = audioUrl;
    			}
    			
    			audioUrl = aUrl;
    			feedUrl = fUrl;
    			AudioService.this.entryUrl = entryUrl;
    			AudioService.this.title = title;
    		} catch (Exception e) {
    			handleError(e);
    		}
        }
    	
    	@Override
    	public String getAudioUrl() throws RemoteException {
    		// Prefers the url last passed to play(), so callers see what is actually loaded rather
    		// than one only passed to init.
    		return !StringUtils.isEmpty(previousAudioUrl) ? previousAudioUrl : audioUrl;
    	}
    	
    	@Override
    	public void seekTo(int msec) throws RemoteException {
    		try {
    			if (mediaPlayer != null) {
    				mediaPlayer.seekTo(msec);
    			}
    		} catch (Exception e) {
    			// doesn't really matter if its prepared or not since we can just prepare it again in the background
    			prepare();
    			handleError(e);
    		}
    	}
    	
    	public int getDuration() throws RemoteException {
    		 if (mediaPlayer != null) {
    			 try {
    				 return mediaPlayer.getDuration();
    			 } catch (IllegalStateException e) {
    				 // The player is rebuilt and 0 is returned, so callers cannot tell an unknown
    				 // duration from a zero one.
    				 prepare(); // prepare it again for later
    			 }
    		 }
             return 0;
    	}
    	
    	public float getBufferedPercent() throws RemoteException {
    		return lastBufferPosition;
    	}
        public boolean isPlaying() throws RemoteException {
        	try {
        		return mediaPlayer != null && mediaPlayer.isPlaying();
        	} catch (IllegalStateException e) {
        		prepare(); // prepare it again for later
        	}
        	return false;
        }
        
        public void prepare() throws RemoteException {
        	try {	
        		if (mediaPlayer != null) {
        			// The old player is released first; this also cancels the notification,
        			// finishes the watcher and sends onRelease.
        			release();
        		}
        		
        		lastBufferPosition = 0;
        		mediaPlayer = new MediaPlayer();
        		mediaPlayer.setOnPreparedListener(AudioService.this);
        		mediaPlayer.setOnBufferingUpdateListener(AudioService.this);
        		mediaPlayer.setOnSeekCompleteListener(AudioService.this);
        		mediaPlayer.setOnCompletionListener(AudioService.this);
        		mediaPlayer.setDataSource(AudioService.this, Uri.parse(audioUrl));
        		// Returns at once; readiness arrives later through onPrepared, so play() must wait
        		// for it.
        		mediaPlayer.prepareAsync(); // Might take long! (for buffering, etc)
        	} catch (Exception e) {
        		handleError(e);
        	}
        }
        
        public void show() throws RemoteException {
        	startWatcher();
        }
        
        public void hide() throws RemoteException {
        	if (watcher != null) {
        		watcher.finish();
        		watcher = null;
        	}
        }
        public void play() throws RemoteException {
        	try {
        		if (mediaPlayer != null) {
        			mediaPlayer.start();
        			showNotification();
        			if (callback != null) callback.onStart();
        			// we set the previous audio url here since this is only called when a new audio file begins to play
        			previousAudioUrl = audioUrl;
           			startWatcher();
        		}
        	} catch (Exception e) {
        		// A start on an unprepared player ends up here and schedules a fresh prepare.
        		handleError(e);
        		// the mediaPlayer may not be prepared still, so prepare it in the future
        		prepare();
        	}
        }
        
        private final void startWatcher() {
            // Avoids a second thread while one is still running; a finished watcher is replaced.
            if (watcher == null || !watcher.isRunning()) {
                if (mediaPlayer != null) {
                    watcher = new MediaPlayerWatcher(mediaPlayer) {

						@Override
						public void onPositionChange(float percent) {
                            if (callback != null) {
                                try {
                                    callback.onProgressUpdate(percent);
                                } catch (Exception e) {
                                	handleError(e);
                                }
                            }
						}
                       
                    };
                    watcher.start();
                }
            }
        }
        
        public void pause() throws RemoteException {
        	try {
        		if (mediaPlayer != null) {
        			mediaPlayer.pause();
        			hideNotification();
            		if (callback != null) callback.onPause();
        		}
        	} catch (Exception e) {
        		handleError(e);
        	}
        }
        public void resume() throws RemoteException {
        	// Unlike pause, exceptions here are not caught and reach the remote caller.
        	if (mediaPlayer != null) {
        		mediaPlayer.start();
        		showNotification();
            	if (callback != null) callback.onResume();
        	}
        }
        public void release() throws RemoteException {
        	try {
        		if (mediaPlayer != null) {
        			mediaPlayer.release();
        			mediaPlayer = null;
        			hideNotification();
        			if (callback != null) callback.onRelease();
        			if (watcher != null) {
        				watcher.finish();
        				watcher = null;
        			}
        		}
        		
        		// Buffering is reset even with no player, so a new prepare starts reporting from
        		// zero.
        		lastBufferPosition = 0;
        	} catch (Exception e) {
        		handleError(e);
        	}
        }
        
        public void registerClient(IAudioServiceCallback cb) throws RemoteException {
        	// Only one client is kept; a new registration replaces the previous callback.
        	callback = cb;
        }
        
        public void releaseClient() throws RemoteException {
        	callback = null;
        }
    };
    
    
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogSystem.getLogger().info("MediaPlayerService onStartCommand");
        
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
	
	@Override
	public void onCreate() {
        // Get the notification manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		LogSystem.getLogger().info("MediaPlayerService onDestroy");
	
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				handleError(e);
			}
		}
		
		hideNotification();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (callback != null) {
			try {
				callback.onPrepared();
			} catch (RemoteException e) {
				handleError(e);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only increases are forwarded, so a lower percent after seeking is dropped until prepare
		// resets the value.
		if (callback != null && lastBufferPosition < percent) {
			try {
				// we divide the position by 100 here to report a fraction between 0 and 1
				lastBufferPosition = percent;
				// The stored value stays in 0-100 while the callback gets 0-1: 40 is kept as 40
				// and sent as 0.4.
				callback.onBufferUpdate(percent / 100f);
			} catch (RemoteException e) {
				handleError(e);
			}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (callback != null) {
			try {
				callback.onSeekComplete();
			} catch (RemoteException e) {
				handleError(e);
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (callback != null) {
			try {
				callback.onComplete();
			} catch (RemoteException e) {
				handleError(e);
			}
		}
	}
	
	private final void handleError(Exception e) {
		ErrorHandler.handleException(e);
		
		if (callback != null) {
			try {
				// The client sees only the message, which may be null.
				callback.onError(e.getMessage());
			} catch (RemoteException e0) {
				ErrorHandler.handleException(e0);
			}
		}
	}
    /**
     * Hide the audio service icon in the notification bar
     */
    private final void hideNotification() {
    	notificationManager.cancel(NOTIFICATION);
    }
	
    /**
     * Show a notification in the notification bar
     */
    private final void showNotification() {
    	// Cancelling first keeps only one notification under this id.
    	hideNotification(); // cancel any that might already be there
    	
        // The same text is used for the ticker and the expanded notification
        CharSequence text = getText(R.string.audio_service_started);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(android.R.drawable.ic_media_play, text,
                System.currentTimeMillis());
        
        // The PendingIntent to launch our activity if the user selects this notification
        Intent contentIntent;
        
        // With an entry url, tapping the notification opens that feed entry; otherwise it opens
        // the main screen.
        if (!StringUtils.isEmpty(entryUrl)) {
        	contentIntent = new Intent(this, FeedLaunchActivity.class);
        	// stick the relevant information about the media that's playing in the intent
        	// so that the feed will open to the correct entry
        	Bundle b = new Bundle();
        	b.putString("url", feedUrl);
        	b.putString("entry_url", entryUrl);
        	LogSystem.getLogger().info("Audio Service setting notification for entry [" + b.toString() + "]");
        	contentIntent.putExtras(b);	
        } else {
			// just load the main activity when the notification is clicked	
        	contentIntent = new Intent(this, MainActivity.class);

        }
        
        // Request code 0 and a fixed target mean later notifications share this PendingIntent, so
        // it is updated to carry the latest extras.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, 
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, title,
                       getText(R.string.audio_service_hint), contentPendingIntent);

        // Send the notification.
        notificationManager.notify(NOTIFICATION, notification);
    }
}
