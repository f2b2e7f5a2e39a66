/*
 * Plays a track through AudioService, bound in Robolectric, and checks what AudioServiceClient
 * passes on to its callback. ShadowMediaPlayer is given media info for the audio url: 120000 ms
 * long, with a 500 ms prepare delay. The service's binder is registered so the client's
 * bindService reaches it. The test then walks through init, prepareAsync, play, pause and release.
 * It checks the event order, the notification shown while playing, and the progress fraction
 * reported from the watcher thread.
 */
package com.cyvotia.app520845.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.FeedLaunchActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private static final String AUDIO = "http://localhost:8089/media/audio.mp3";
	private static final String FEED = "http://localhost:8089/feeds/news.rss";
	private static final String ENTRY = "http://localhost:8089/entry/1";

	/** Records the callbacks the client passes on; progress comes from the watcher thread. */
	static class Recorder implements IAudioServiceClientCallback {
		/**
		 * A copy-on-write list lets another thread add events while the test reads the list.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		/**
		 * -1 means no report yet, so waitForProgress(cb, 0) waits for the first report.
		 */
		volatile float progress = -1;
		public void onProgressUpdate(float percent) { progress = percent; }
		public void onReady() { events.add("ready"); }
		public void onError(String message) { events.add("error " + message); }
		public void onPrepared() { events.add("prepared"); }
		public void onSeekComplete() { events.add("seek"); }
		public void onStart() { events.add("start"); }
		public void onPause() { events.add("pause"); }
		public void onResume() { events.add("resume"); }
		public void onComplete() { events.add("complete"); }
		public void onBufferUpdate(float percent) { events.add("buffer " + percent); }
		public void onRelease() { events.add("release"); }
	}

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Polls at most 60 times at 50 ms, about 3 seconds. If the value never arrives it returns
	 * quietly, and the assert that follows fails instead.
	 */
	private static void waitForProgress(Recorder cb, float atLeast) throws InterruptedException {
		for (int i = 0; i < 60 && cb.progress < atLeast; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void playsAudioThroughTheBoundService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AUDIO)), new MediaInfo(120000, 500));
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(app, AudioService.class)));
		Recorder cb = new Recorder();
		AudioServiceClient client = new AudioServiceClient();

		client.init(app, FEED, "News", ENTRY, AUDIO, cb);
		// idle(0) runs the main-looper tasks already queued, such as the service connection,
		// without moving the clock.
		idle(0);
		assertEquals("[ready]", cb.events.toString());
		assertEquals(AUDIO, client.getCurrentAudioUrl());

		client.prepareAsync();
		// 500 ms of looper time covers the prepare delay, so onPrepared arrives and the duration
		// is known.
		idle(500);
		assertEquals("[ready, prepared]", cb.events.toString());
		assertEquals(120000, client.getDuration());

		client.play();
		assertTrue(client.isPlaying());
		assertEquals("start", cb.events.get(2));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Playing shows one notification. Its content intent opens FeedLaunchActivity with the
		// feed and entry urls as extras.
		assertEquals(1, shown.size());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(FeedLaunchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(FEED, open.getStringExtra("url"));
		assertEquals(ENTRY, open.getStringExtra("entry_url"));

		// A quarter of the track played: the watcher reports 0.25.
		waitForProgress(cb, 0);
		// The first wait makes sure the watcher is reporting before the clock moves. Then 30000 ms
		// of a 120000 ms track gives 30000 / 120000 = 0.25.
		idle(30000);
		waitForProgress(cb, 0.25f);
		assertEquals(0.25f, cb.progress, 0.001f);

		client.pause();
		assertFalse(client.isPlaying());
		// Pausing removes the notification.
		assertEquals(0, shadowOf(nm).size());

		client.release();
		// After release, no resume, seek, complete or buffer event has been recorded.
		assertEquals("[ready, prepared, start, pause, release]", cb.events.toString());
	}
}
