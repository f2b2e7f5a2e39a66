package com.cyvotia.app520845.media;

import android.media.MediaPlayer;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.systems.LogSystem;

/**
 * A utility abstract class you can extend and run when you want to endlessly loop 
 * while a MediaPlayer is running, and calls a callback when the position of the 
 * media player changes.  This is most for updating a SeekBar or similar
 */
public abstract class MediaPlayerWatcher extends Thread {

	private boolean running = false;
	private long sleepTime = 500;
	/**
	 * Read in the constructor and again while playing as long as it is not positive (not yet
	 * prepared, or a live stream); no fraction is reported without a positive length.
	 */
	private int length;
	private MediaPlayer mp;
	private int lastPosition = -1;
	private boolean paused = false;
	
	public MediaPlayerWatcher(MediaPlayer mp) {
		this.mp = mp;
		this.length = mp.getDuration();
		// Daemon, so a watcher never stopped with finish() does not keep the process alive.
		setDaemon(true);
	}
	
	@Override
	public synchronized void start() {
		// Set before the thread runs, so a finish() right after start() is not undone.
		running = true;
		super.start();
	}
	
	@Override
	public void run() {
		while(running) {
		     // Check the position once every sleepTime milliseconds
			try {
				if (mp.isPlaying()) {
					int cur = mp.getCurrentPosition();
					// Only a changed position is reported, so a stalled player produces no
					// repeated callbacks; reset() forces the next one.
					if (length <= 0) length = mp.getDuration();
					if (lastPosition != cur && length > 0) {
						LogSystem.getLogger().debug("MediaPlayer current position is " + cur);
						// Reports a fraction, not milliseconds: position 30000 of a 120000 ms
						// track gives 0.25.
						onPositionChange((float) cur / length);
						lastPosition = cur;
					}
				} 
			} catch (IllegalStateException e) {
				ErrorHandler.handleException(e);
				running = false;
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
			// The wait happens under the monitor so finish() and unpause() can wake it through
			// notifyAll.
			synchronized(this) {
				if (running) {
					try{
						// While paused the thread blocks with no timeout until unpause() or
						// finish() notifies it.
						if (paused) wait();
						else wait(sleepTime);
					} catch (InterruptedException ex) {}
				}
			}
		}
	}
	
	/**
	 * Call to stop the watcher from doing anything for the moment.  Note
	 * that it will not stop the watcher from running, it will merely prevent
	 * it from calling 'onPositionChange'
	 */
	public void pause() {
		// Not synchronized and does not notify, so the flag only takes effect at the next wait.
		paused = true;
	}
	
	/**
	 * Call to allow the watcher check for position changes again
	 */
	public synchronized void unpause() {
		paused = false;
		notifyAll();
	}

	/**
	 * Call to forget the last known position of the MediaPlayer
	 */
	public void reset() {
		lastPosition = -1;
	}
	
	/**
	 * Called once when the position of the media player changes since
	 * the last call to this callback
	 * @param percent The position of the playing item in relation to its total length
	 */
	public abstract void onPositionChange(float percent);
	
	/***
	 * Stop the watcher from continuing to run
	 */
	public final synchronized void finish() {
		// Clearing the flag and notifying lets a paused or sleeping loop exit at once instead of
		// after sleepTime.
		this.running = false;
		notifyAll();
	}
	
	/**
	 * Get the sleep time, in milliseconds, that this watcher will use
	 * between calls to update positional information.  Defaults to 500 ms
	 */
	public final long getSleepTime() {
		return sleepTime;
	}

	/***
	 * Set the sleep time, in milliseconds, that this watcher should use
	 * between calls to update positional information
	 */
	public final void setSleepTime(long sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	/**
	 * Returns true if the watcher is running, otherwise false
	 */
	public final boolean isRunning() {
		return this.running;
	}
}
