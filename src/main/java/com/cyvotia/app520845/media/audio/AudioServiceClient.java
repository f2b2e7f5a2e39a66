package com.cyvotia.app520845.media.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.remote.IAudioServiceBinder;
import com.cyvotia.remote.IAudioServiceCallback;

public final class AudioServiceClient {
	
	private Context context;
	private String url;
	private String audioUrl;
	private String feedUrl;
	private String feedTitle;
	private String entryUrl;
	private IAudioServiceClientCallback callback;
	/**
	 * Kept so stopService targets the same component that init started.
	 */
	private Intent audioServiceIntent = null;
	private IAudioServiceBinder mService = null;
	private boolean mIsBound = false;
	private float bufferedPercent = 0;
	/**
	 * Set only when binding succeeded; release() is a no-op until then.
	 */
	private boolean initialized = false;
	
	/**
	 * The callback which is registered in the service
	 */
	final IAudioServiceCallback.Stub serviceCallback = new IAudioServiceCallback.Stub() {
		@Override
		public final void onStart() throws RemoteException {
			if (callback != null) callback.onStart();
		}
		
		@Override
		public final void onSeekComplete() throws RemoteException {
			if (callback != null) callback.onSeekComplete();
		}	

		@Override
		public final void onResume() throws RemoteException {
			if (callback != null) callback.onResume();
		}	
		
		@Override
		public final void onRelease() throws RemoteException {
			if (callback != null) callback.onRelease();
		}
	
		@Override
		public final void onProgressUpdate(float percent) throws RemoteException {
			if (callback != null) callback.onProgressUpdate(percent);
		}

		@Override
		public final void onPrepared() throws RemoteException {
			if (callback != null) callback.onPrepared();
		}
		
		@Override
		public final void onPause() throws RemoteException {
			if (callback != null) callback.onPause();
		}
		
		@Override
		public final void onError(String msg) throws RemoteException {
			if (callback != null) callback.onError(msg);
		}
		
		@Override
		public final void onComplete() throws RemoteException {
			if (callback != null) callback.onComplete();
		}
		
		@Override
		public final void onBufferUpdate(float percent) throws RemoteException {
			// The highest value is kept locally, but every update is still forwarded, even lower
			// ones.
			if (percent > bufferedPercent) {
				bufferedPercent = percent;
			}
			
			if ( callback != null) callback.onBufferUpdate(percent);
		}
	};
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// register the callback as soon as the connection is made
			try {
				mService = IAudioServiceBinder.Stub.asInterface(service);
				mService.registerClient(serviceCallback);
				
				// initialize the media on the service - if this doesn't happen, nothing is prepared
				// for future use and the service "won't know" about things that it needs to know about
				init();
				
				// onReady is sent only after a successful connection and init, so prepareAsync is
				// called after it.
				if (callback != null) callback.onReady();
				

			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			
		}
		
		public final void onServiceDisconnected(ComponentName className) {
			// A lost connection clears the proxy; the methods that call mService unchecked then
			// throw, and their handlers catch that.
			mService = null;
		}
	};
	
	/**
	 * Get the URL that is currently being played by the underlying/associated media player,
	 * falling back to the audio url passed to init if the service can't be asked
	 */
	public String getCurrentAudioUrl() {
		if (mService != null) {
			try {
				return mService.getAudioUrl();
			} catch (RemoteException e) {
				ErrorHandler.handleException(e);
			}
		}
		
		// Before a connection, this is just the url given to init.
		return audioUrl; // better to just return this if things are too broken to do the mService call
	}
	
	/**
	 * Initializes the audio service
	 * @param context The context to use for all service communications
	 * @param callback The object that implements the IAudioServiceClientCallback that should be notified when the state of the audio service changes
	 */
	public final void init(Context context, String feedUrl, String feedTitle, String entryUrl, String audioUrl, IAudioServiceClientCallback callback) {
		this.context = context;
		this.callback = callback;
		// url is what gets sent to the service; audioUrl is only the local fallback.
		this.url = audioUrl; // the initial audio that was passed in
		this.feedUrl = feedUrl;
		this.feedTitle = feedTitle;
		this.audioUrl = audioUrl; // the actual audio that is playing
		this.entryUrl = entryUrl;
		
		// Start the service using startService to make sure that the service
    	// continues after the activity is destroyed
    	audioServiceIntent = new Intent(context, AudioService.class);
    	// Starting before binding keeps the service alive after unbinding, so playback outlives
    	// the activity.
    	context.startService(audioServiceIntent);
    	this.context = context;
    	
		if (!doBindService()) { // the service isn't bound properly - it won't take commands
			// we haven't initialized anything internally yet, so it doesn't matter what happens here really except passing back the error message if a callback has been passed
			if (callback != null) callback.onError("Failed to bind to audio service");
			// if callback is null, we don't need to do anything since no one is listening
		} else {
			initialized = true;
		}
	}
	
	/**
	 * Get the percentage value that indicates how much of the associated/underlying
	 * MediaPlayer has been buffered in relation to the length of the audio file.  This
	 * value is more accurately obtained using the callback onBufferUpdate since that will
	 * be the most up-to-date information (this information is retrieved from the audio service,
	 * which may be somewhat behind what the actual MediaPlayer knows about buffering at the
	 * time this information is obtained)
	 * @return The percentage of the MediaPlayer that has been buffered, or 0.0
	 * if there is no associated/underlying MediaPlayer or audio service
	 */
	public float getBufferedPercent() {
		try {
			if (mService != null) {	
				return mService.getBufferedPercent();
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		return 0.0f;
	}
	
	/**
	 * Returns the duration of the audio file, in milliseconds, that is currently playing in
	 * the remote audio service, or 0 if there is no associated MediaPlayer or no audio service
	 * @return The duration of the audio file, in milliseconds, or 0 if there is no associated
	 * MediaPlayer or no audio service
	 */
	public int getDuration() {
		try {
			if (mService != null) {	
				return mService.getDuration();
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		
		return 0;
	}
	
    /**
     * Returns true if the audio service is running and the MediaPlayer it represents is currently playing
     * @return True if the audio service is running and the MediaPlayer it represents is playing, otherwise
     * false
     */
    public boolean isPlaying() {
    	try {
        	return mService != null && mService.isPlaying();
    	} catch (Exception e) {
    		// service may not exist any more - avoid any problems with it that might crash the application
    		ErrorHandler.handleException(e);
    	}
    	
    	return false;
    }
    
    /**
     * Should be called any time the application becomes foreground
     */
    public final void show() {
    	try {
	    	if (mService != null) {	
	    		mService.show();
	    	}
    	} catch (Exception e) {
    		// not a major concern if this doesn't work
    		ErrorHandler.handleException(e);
    	}
    }
    
    /**
     * Should be called any time the application stops being foreground
     */
    public final void hide() {
    	try {
	    	if (mService != null) {

	    		mService.hide();
	    	}
    	} catch (Exception e) {
    		// not a major concern if this doesn't work
    		ErrorHandler.handleException(e);
    	}
    }

	
	/**
	 * Prepares the audio service for the audio url specified
	 */
	public final void prepareAsync() {
		try {
			// Before onReady, mService is null; the exception is caught and also reported to the
			// callback.
			mService.prepare();
		} catch (Exception e) {
    		ErrorHandler.handleException(e);	
    		if (callback != null) callback.onError(e.getMessage());
		}
	}
	
	/**
	 * Starts the audio service playing on the media player that it represents - this can
	 * only be done after the service is prepared for it on the URL provided
	 */
	public final void play() {
		try {
			mService.play();
		} catch (Exception e) {
    		ErrorHandler.handleException(e);	
		}
	}
	
    /**
     * Tells the audio service to release the media resource being used, if this client was initialized
     */
    public final void release() {
    	
    	// mService is assumed set here; a null one throws, is caught, and the flag still clears.
    	if (initialized) {
	    	try {
	    		mService.release();
	    	} catch (Exception e) {
	    		// nothing to be done really
	    		ErrorHandler.handleException(e);
	    	}
	    	
	    	initialized = false;
    	}
    }
	
    /**
     * Stops the audio service when the activity can do nothing more
     */
    public final void onStop() {
    	// While playing, the service is left running and only unbound, so audio continues in the
    	// background.
    	if (!isPlaying()) {
    		release();
    		
    		// since we won't be playing anything, stop the service
    		context.stopService(audioServiceIntent);
    	}
    	
    	doUnbindService();
    }
    
    /**
     * Tells the audio service to release this client and unbinds from it.  It is not an error to call this
     * method more than once, so it may be called regardless of whether the AudioService was previously bound
     */
    public final void unbind() {
    	doUnbindService();
    }
    
    /**
     * Tells the audio service to pause the audio - this only works if the audio is currently playing
     */
    public final void pause() {
    	try {
	    	mService.pause();
    	} catch (Exception e) {
    		ErrorHandler.handleException(e);	
    	}
    }
    
    /**
     * Tells the audio service to resume the audio that was previously paused
     */
    public final void resume() {
    	try {
    		mService.resume();
    	} catch (Exception e) {
    		ErrorHandler.handleException(e);	
    	}
    }
    
    /**
     * Tells the audio service that it needs to seek to the position indicated
     */
    public final void seekTo(int msec) {
    	try {
    		mService.seekTo(msec);
    	} catch (Exception e) {
    		ErrorHandler.handleException(e);	
    	}
    }
    
    void init() throws RemoteException {
		// this would make the first call into the audio service
    	try {
    		// The client's url goes to the service in its aUrl slot, with the title after it.
    		mService.init(feedUrl, url, feedTitle, entryUrl);
    	} catch (Exception e) {
    		// Passed on, so onServiceConnected handles it and sends no onReady.
    		throw e;
    	}
    }


    public boolean doBindService() {

        // Establish a connection with the service. We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        mIsBound = context.bindService(audioServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Binding returning true means it was requested, not that onServiceConnected has run yet.
        return mIsBound;
    }

    public final void doUnbindService() {
        // Makes repeated calls harmless, since unbindService would fail on a connection no longer
        // bound.
        if (mIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mService != null) {
                try {
                	// Clears the service's callback so it stops calling into a client that is
                	// going away.
                	mService.releaseClient();
                } catch (Exception e) {
                	ErrorHandler.handleException(e);
                }
            }
            
            // Detach our existing connection.
            context.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
