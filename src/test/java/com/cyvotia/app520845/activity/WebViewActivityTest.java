/*
 * Checks the entry page: the HTML built from a stored entry, where each special link scheme leads,
 * the error for a link no activity can open, the audio bar backed by a bound AudioService, and the
 * path from a feed launch to the page. Most tests store a feed and an entry straight through the
 * DAOs, so the page renders with no network. Only the last test starts the local backend and lets
 * the launcher download the feed. setUp creates the system manager and then its ORM system, and
 * tearDown destroys them in reverse order.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.feed.FeedManager;
import com.cyvotia.app520845.feed.components.Entity;
import com.cyvotia.app520845.feed.components.Feed;
import com.cyvotia.app520845.media.audio.AudioService;
import com.cyvotia.app520845.util.DateUtils;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/**
	 * Port 8089 matches the backend that the last test starts.
	 */
	private static final String FEED = "http://localhost:8089/feeds/news.rss";
	private static final String ENTRY = "http://localhost:8089/news/concert";
	private static final String AUDIO = "http://localhost:8089/media/audio.mp3";
	private static final String VIDEO = "http://localhost:8089/media/video.mp4";
	/**
	 * A fixed instant, so the expected date text can be formatted from the same value.
	 */
	private static final Date DATE = new Date(1333391400000L);

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SystemManager.getInstance().onCreate(app);
		SystemManager.getInstance().getORMSystem().onCreate(app);
	}

	@After
	public void tearDown() throws Exception {
		SystemManager.getInstance().getORMSystem().onDestroy(app);
		SystemManager.getInstance().onDestroy(app);
	}

	/** Stores a feed and one entry with audio, video and a place, as the feed store keeps them. */
	private void storeEntry() throws Exception {
		Feed feed = new Feed();
		feed.setUrl(FEED);
		feed.setTitle("Harbour News");
		// Both rows go straight into the store, so the page finds them without a download.
		FeedManager.getInstance().getFeedDao().create(feed);
		Entity e = new Entity();
		e.setUrl(ENTRY);
		e.setLink(ENTRY);
		// The ampersand checks escaping: the page shows it as &amp;, while the map caption keeps
		// it raw.
		e.setTitle("Concert & dance");
		e.setAuthorName("Ada Brass");
		e.setPubdate(DATE);
		e.setContent("<p>The band plays on the quay.</p>");
		e.setPlayableAudioUrl(AUDIO);
		e.setPlayableVideoUrl(VIDEO);
		// The coordinates are stored as strings, and the map intent carries these strings
		// unchanged.
		e.setGeoPointLat("52.3731");
		e.setGeoPointLong("4.8922");
		FeedManager.getInstance().getFeedEntryDao().create(e);
	}

	private WebViewActivity open(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private WebViewActivity openStored() throws Exception {
		storeEntry();
		// url names the feed and entry_url the entry within it.
		return open(new Intent(app, WebViewActivity.class).putExtra("url", FEED)
				.putExtra("entry_url", ENTRY).putExtra("caption", "Concert & dance"));
	}

	private static WebView webView(WebViewActivity activity) {
		return (WebView) activity.findViewById(R.id.feed_entry_webview);
	}

	private static String html(WebViewActivity activity) {
		// Reads the HTML string last loaded into the shadow WebView with a base URL.
		return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link the way the WebView would: through its client. */
	private static boolean tap(WebViewActivity activity, String url) {
		WebView view = webView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		return client.shouldOverrideUrlLoading(view, url);
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void showsTheStoredEntryWithItsMediaLinks() throws Exception {
		String html = html(openStored());

		assertTrue(html, html.contains("Concert &amp; dance"));
		assertTrue(html, html.contains("Ada Brass"));
		// Uses the app's own formatter, so the expected text follows whatever pattern it holds.
		assertTrue(html, html.contains(DateUtils.FEED_ENTRY_FORMATTER.format(DATE)));
		assertTrue(html, html.contains("The band plays on the quay."));
		assertTrue(html, html.contains("href='playaudio://"));
		assertTrue(html, html.contains("href='playvideo://"));
		assertTrue(html, html.contains("href='showmap://"));
	}

	@Test
	public void eachLinkStartsWhatItShould() throws Exception {
		WebViewActivity activity = openStored();

		// The host part is ignored and the stored video URL is sent. A true result means the page
		// took the link itself instead of loading it in the WebView.
		assertTrue(tap(activity, "playvideo://this-does-not-matter"));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivityNew.class.getName(), video.getComponent().getClassName());
		assertEquals(VIDEO, video.getStringExtra("url"));

		assertTrue(tap(activity, "showmap://this-does-not-matter"));
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("52.3731", map.getStringExtra("lat"));
		assertEquals("4.8922", map.getStringExtra("long"));
		assertEquals("Concert & dance", map.getStringExtra("caption"));

		// A plain http link is handed to an ACTION_VIEW intent instead of being shown in the page.
		assertTrue(tap(activity, "http://example.com/more"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/more"), view.getData());

		// The audio bar stays hidden until an audio link is tapped.
		assertEquals(View.GONE, activity.findViewById(R.id.audio_player).getVisibility());
		assertTrue(tap(activity, "playaudio://this-does-not-matter"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_player).getVisibility());
		// The service start is recorded on the application shadow, not the activity's.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AudioService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void linkWithoutViewerShowsTheError() throws Exception {
		WebViewActivity activity = openStored();
		// Makes starting an activity fail when no activity resolves the intent, which is what
		// leads to the error dialog.
		shadowOf(app).checkActivities(true);

		assertTrue(tap(activity, "nowhere://this-has-no-viewer"));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.url_link_error_message),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void audioBarPlaysPausesAndCloses() throws Exception {
		// Gives the audio URL a 120000 ms duration and a 500 ms prepare delay, so preparing ends
		// only after idle(500).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AUDIO)), new MediaInfo(120000, 500));
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		// Binding to AudioService returns this service's binder, so the activity talks to a real
		// service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent(app, AudioService.class)));
		WebViewActivity activity = openStored();
		View spinner = activity.findViewById(R.id.audiobar_spinner);
		View play = activity.findViewById(R.id.audiobar_play);
		View pause = activity.findViewById(R.id.audiobar_pause);

		tap(activity, "playaudio://this-does-not-matter");
		// Runs only what is due now, which is not enough for the 500 ms prepare.
		idle(0);
		// Bound and preparing: only the spinner shows.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());

		// Once the 500 ms delay has passed, preparing ends: the spinner hides and pause shows.
		idle(500);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, pause.getVisibility());
		assertEquals(View.GONE, play.getVisibility());

		pause.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());

		play.performClick();
		assertEquals(View.VISIBLE, pause.getVisibility());

		activity.findViewById(R.id.audiobar_close).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.audio_player).getVisibility());
		// Closing the bar also stops the service.
		assertEquals(AudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void feedLaunchWithAnIdReachesTheEntryPage() throws Exception {
		// The backend is stopped in finally, so a failed assertion does not leave port 8089 taken.
		Backend backend = Backend.start(8089, new File("stubs/backend/data"));
		try {
			Intent launch = new Intent(app, FeedLaunchActivity.class).putExtra("url", FEED).putExtra("id", ENTRY);
			FeedLaunchActivity launcher = Robolectric.buildActivity(FeedLaunchActivity.class, launch).setup().get();

			// The feed is not stored yet: it is downloaded in the background, then the page opens.
			Intent page = null;
			// Polls up to 200 times at 50 ms while the download runs off the main looper.
			for (int i = 0; i < 200 && page == null; i++) {
				Thread.sleep(50);
				idle(0);
				page = shadowOf(launcher).getNextStartedActivity();
			}
			assertNotNull(page);
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(ENTRY, page.getStringExtra("entry_url"));
			assertTrue(launcher.isFinishing());

			// Opening the started intent renders the page from the entry that the launcher stored.
			String html = html(open(page));
			assertTrue(html, html.contains("Harbour concert tonight"));
			assertTrue(html, html.contains("Ada Brass"));
			assertTrue(html, html.contains("href='playaudio://"));
		} finally {
			backend.stop();
		}
	}
}
