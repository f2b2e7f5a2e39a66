package com.cyvotia.app520845.media.audio;

/**
 * The callback interface which can be used by the audio components for basic audio functionality
 * and synchronization
 */
public interface IAudioServiceClientCallback {
	public void onProgressUpdate(float percent);
	/**
	 * Called after the service connects and receives init; prepare can be requested from then on.
	 */
	public void onReady(); // ready to prepare() 
	public void onError(String message);
	public void onPrepared();
	public void onSeekComplete();
	public void onStart();
	public void onPause();
	public void onResume();
	public void onComplete();
	/**
	 * Takes a fraction from 0 to 1, not a percentage.
	 */
	public void onBufferUpdate(float percent);
	public void onRelease();
}
