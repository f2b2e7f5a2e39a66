package com.cyvotia.remote;

import com.cyvotia.remote.IAudioServiceCallback;

/**
 * Commands from the AudioServiceClient to the AudioService.
 */
interface IAudioServiceBinder {
	void init(String fUrl, String aUrl, String title, String entryUrl);
	String getAudioUrl();
	void seekTo(int msec);
	int getDuration();
	float getBufferedPercent();
	boolean isPlaying();
	void prepare();
	void show();
	void hide();
	void play();
	void pause();
	void resume();
	void release();
	void registerClient(IAudioServiceCallback cb);
	void releaseClient();
}
