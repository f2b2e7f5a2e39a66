/*
 * Starts the audio service when the system is created, and keeps the context and intent so
 * stopAudioService can stop that same service; before creation, the stop call does nothing.
 */
package com.cyvotia.app520845.systems;

import android.content.Context;
import android.content.Intent;

import com.cyvotia.app520845.media.audio.AudioService;

public class AudioSystem extends BaseSystem {

	private Context context;
	private Intent audioServiceIntent = null;

	@Override
	protected boolean doOnCreate(Context context) throws Exception {
		// Start the audio service
		audioServiceIntent = new Intent(context, AudioService.class);
		context.startService(audioServiceIntent);
		this.context = context;
		return true;
	}

	public final void stopAudioService() {
		if (context != null) {
			context.stopService(audioServiceIntent);
		}
	}
}
