package com.cyvotia.remote;

/**
 * Calls from the AudioService back to its client.
 */
interface IAudioServiceCallback {
	void onStart();
	void onSeekComplete();
	void onResume();
	void onRelease();
	void onProgressUpdate(float percent);
	void onPrepared();
	void onPause();
	void onError(String msg);
	void onComplete();
	void onBufferUpdate(float percent);
}
