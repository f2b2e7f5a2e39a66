/*
 * Opens the video player with a url extra and drives it through Robolectric's VideoView shadow:
 * preparing, buffering, play and pause, seeking and errors. The activity shows a progress dialog
 * while loading. The test fires the shadow's prepared and error listeners by hand to stand for the
 * media events. tearDown destroys the activity through its controller before dropping the shared
 * systems.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.VideoView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The player as the entry page's playvideo link opens it; the VideoView shadow stands in for the media. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityNewTest {

	/**
	 * No backend runs here; the shadow only records this URI.
	 */
	private static final String VIDEO = "http://localhost:8089/media/video.mp4";

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<VideoViewActivityNew> controller;
	private VideoViewActivityNew activity;
	private VideoView video;

	@After
	public void tearDown() {
		// Ends the watcher thread.
		controller.destroy();
		SystemManager.getInstance().onDestroy(app);
	}

	private ProgressDialog open() {
		controller = Robolectric.buildActivity(VideoViewActivityNew.class,
				new Intent(app, VideoViewActivityNew.class).putExtra("url", VIDEO)).setup();
		activity = controller.get();
		video = (VideoView) activity.findViewById(R.id.video_surface);
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		// The loading dialog is the latest dialog shown during setup.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void buffersThenPlaysPausesAndSeeks() throws Exception {
		ProgressDialog loading = open();
		assertTrue(loading.isShowing());
		ShadowVideoView media = shadowOf(video);
		// The duration is set before prepare, so the progress and seek arithmetic has a length to
		// work from.
		media.setDuration(60000);

		media.getOnPreparedListener().onPrepared(null);
		// The watcher's first buffer report starts playback (pre-buffering is off) on the UI thread.
		for (int i = 0; i < 100 && loading.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
		assertTrue(video.isPlaying());

		activity.findViewById(R.id.btn_video_play).performClick();
		assertFalse(video.isPlaying());
		activity.findViewById(R.id.btn_video_play).performClick();
		assertTrue(video.isPlaying());

		// Dragging the slider to 30% seeks to 30% of the 60 s video.
		SeekBar bar = (SeekBar) activity.findViewById(R.id.video_progress);
		OnSeekBarChangeListener slider = shadowOf(bar).getOnSeekBarChangeListener();
		slider.onStartTrackingTouch(bar);
		// Multiplies before dividing, so the integer result is exactly 30% of max. The same
		// fraction of 60000 ms gives 18000.
		bar.setProgress(bar.getMax() * 3 / 10);
		slider.onStopTrackingTouch(bar);
		assertEquals(18000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}

	@Test
	public void aPlaybackErrorReplacesTheLoadingDialogWithTheError() {
		ProgressDialog loading = open();

		// onError returns true, meaning the activity handled the error itself.
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));

		assertFalse(loading.isShowing());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(app.getText(R.string.video_error_message).toString(), shadowOf(error).getMessage().toString());
	}
}
