package com.cyvotia.app520845.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;

import com.cyvotia.app520845.error.ErrorHandler;
import com.cyvotia.app520845.systems.LogSystem;

/**
 * A helper class for preparing a MediaPlayer - calling 'prepare' blocks, so it is
 * done on a background thread, and the result is then posted back on the UI thread,
 * where the supplied callback is called if preparing succeeded
 */
public class MediaPlayerPreparer extends AsyncTask<Void, Void, Boolean> {
	MediaPlayer player;
	OnPreparedListener callback;
	
	public MediaPlayerPreparer(MediaPlayer player, OnPreparedListener callback) {
		this.player = player;
		this.callback = callback;
	}
	

	@Override
	public Boolean doInBackground(Void... params) {
		try {
			LogSystem.getLogger().info("Preparing media stream");
			// The stream type is set before prepare, since MediaPlayer only takes it while still
			// unprepared.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			LogSystem.getLogger().info("Media stream prepared, returning true");
			return true;
		} catch (Exception e) {
			// Any failure is logged and reported as false, so the callback is skipped rather than
			// given an unprepared player.
			ErrorHandler.handleException(e);
		}
		
		return false;
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread; a null callback is allowed and means nothing happens after a
		// successful prepare.
		if (result) {
			LogSystem.getLogger().info("Calling onPrepared on callback");
			if (callback != null) callback.onPrepared(player);
		}
	}
	
}
