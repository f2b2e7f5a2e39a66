/*
 * Runs the main screen against a local backend on port 8089 that serves the files under
 * stubs/backend/data. The tests check which view or activity each section tap leads to, how back
 * steps through the section history, refresh, the error page and the contents of feed rows. Each
 * test opens the activity and then polls with await until a condition holds. Each poll sleeps so
 * work off the main looper can finish, and idles the looper so whatever that work posted runs.
 * serve swaps one backend path for an edited or failing copy before the screen asks for it. The
 * backend and all systems are reset before and after each test.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.messagepostage.MessagePostageActivity;
import com.cyvotia.app520845.phonegap.PhoneGapActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The main screen with the backend up; sections in config order: News, Blog, Photos, Write to us, About. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Positions in the section list, which tap uses as both position and id. News is position 0
	 * and shows on open, so it needs no constant.
	 */
	private static final int BLOG = 1, PHOTOS = 2, MESSAGE = 3, ABOUT = 4;

	private Backend backend;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The port is fixed because the expected URLs in the assertions, such as the message URL,
		// contain 8089.
		backend = Backend.start(8089, new File("stubs/backend/data"));
		// Drops the ORM system and every other system, so the activity starts them afresh with
		// this backend up.
		SplashActivityTest.reset();
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		SplashActivityTest.reset();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds in all. The final assert fails the test if
	 * the condition never became true.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the flipper shows the view and the slider its section's name, then gives that view. */
	private View await(int view, String status) throws Exception {
		final ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.main_content_flipper);
		final TextView text = (TextView) main.findViewById(R.id.slider_text);
		// Matching on both the view id and the slider text is needed because News and Blog share
		// the feedview id and differ only by name.
		await(() -> flipper.getCurrentView() != null && flipper.getCurrentView().getId() == view && status.equals(text.getText().toString()));
		return flipper.getCurrentView();
	}

	private static int count(View list) {
		// Counts rows through the adapter rather than the visible children, so the count holds
		// before the list is laid out.
		return ((AdapterView<?>) list).getAdapter().getCount();
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void tap(int section) {
		ListView list = (ListView) main.findViewById(R.id.section_list);
		// performItemClick reaches the list's item click listener with a row view the adapter
		// builds; the section number serves as both position and id.
		list.performItemClick(list.getAdapter().getView(section, null, list), section, section);
		// Runs what the click posted, so callers can check started activities straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves what the backend serves at path, with its text changed by from -> to. */
	private void serve(String path, int status, String from, String to) throws Exception {
		// Reads the stub file and replaces text in it before registering the handler. With from
		// and to both empty the body is unchanged and only the status differs, e.g. 404.
		final byte[] data = new String(Files.readAllBytes(new File("stubs/backend/data" + path).toPath()), StandardCharsets.UTF_8)
				.replace(from, to).getBytes(StandardCharsets.UTF_8);
		// Registers a handler on the backend's HTTP server for this exact path, so requests to it
		// get the edited bytes.
		backend.server().createContext(path, ex -> {
			// The length sent is the byte count of the UTF-8 data, not its character count.
			ex.sendResponseHeaders(status, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
	}

	@Test
	public void eachSectionTypeGoesWhereItShould() throws Exception {
		open();
		// The stub data gives 3 news items, 3 albums and 2 blog posts.
		assertEquals(3, count(await(R.id.feedview, "News")));

		tap(PHOTOS);
		assertEquals(3, count(await(R.id.albumview, "Photos")));

		tap(BLOG);
		assertEquals(2, count(await(R.id.feedview, "Blog")));

		tap(MESSAGE);
		// Message and About leave the flipper alone and start their own activities, which are read
		// back from the shadow's queue of started activities.
		Intent message = shadowOf(main).getNextStartedActivity();
		assertEquals(MessagePostageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("http://localhost:8089/message", message.getStringExtra("com.cyvotia.app520845.UiExtra.URL"));

		tap(ABOUT);
		Intent html = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneGapActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("About", html.getStringExtra("section"));
	}

	@Test
	public void backStepsThroughTheHistoryLeavingOutStartedSections() throws Exception {
		open();
		await(R.id.feedview, "News");
		tap(PHOTOS);
		await(R.id.albumview, "Photos");
		tap(BLOG);
		await(R.id.feedview, "Blog");
		tap(MESSAGE);

		// The history is News, Photos, Blog. The message tap started an activity and added no
		// entry, so the first back goes from Blog to Photos.
		main.onBackPressed();
		await(R.id.albumview, "Photos");
		main.onBackPressed();
		assertEquals(3, count(await(R.id.feedview, "News")));
		assertFalse(main.isFinishing());

		// With only News left, back finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWithTheSectionDrawerOpenOnlyClosesIt() throws Exception {
		open();
		await(R.id.feedview, "News");
		tap(PHOTOS);
		await(R.id.albumview, "Photos");
		((SlidingDrawer) main.findViewById(R.id.slider)).open();

		// With the drawer open, back only closes it, so the history's last section stays Photos.
		main.onBackPressed();
		assertEquals("Photos", SystemManager.getInstance().getHistorySystem().getLast().section);
		assertFalse(main.isFinishing());
	}

	@Test
	public void refreshShowsWhatTheFeedHasSince() throws Exception {
		open();
		final View list = await(R.id.feedview, "News");
		// Puts a new item at the head of the news channel, so after the refresh the feed has 3 + 1
		// = 4 items.
		serve("/feeds/news.rss", 200, "<channel>", "<channel><item><title>Ferry back on time</title>"
				+ "<link>http://localhost:8089/news/ferry</link><guid>http://localhost:8089/news/ferry</guid>"
				+ "<pubDate>Tue, 03 Apr 2012 08:00:00 GMT</pubDate><description>The ferry runs again.</description></item>");

		shadowOf(main).clickMenuItem(R.id.mnu_refresh);
		// The progress indicator is already visible right after the menu click, before the load
		// ends.
		assertEquals(View.VISIBLE, main.findViewById(R.id.slider_progress).getVisibility());

		// The list was taken before the refresh, so the refresh updates this same view.
		await(() -> count(list) == 4);
		assertEquals(View.GONE, main.findViewById(R.id.slider_progress).getVisibility());
	}

	@Test
	public void errorPageButtonGoesBackToTheSectionBefore() throws Exception {
		open();
		await(R.id.feedview, "News");
		// The Blog feed answers 404, which sends the Blog tap to the error view.
		serve("/feeds/atom.xml", 404, "", "");

		tap(BLOG);
		// On the error view the slider shows the error title instead of a section name.
		await(R.id.errorview, "Aw Snap!");
		assertFalse(((TextView) main.findViewById(R.id.error_text)).getText().toString().isEmpty());

		// The error image acts as the button and goes back to the section before in the history,
		// News.
		main.findViewById(R.id.error_image).performClick();
		assertEquals(3, count(await(R.id.feedview, "News")));
	}

	@Test
	public void errorPageButtonWithNoSectionBeforeShowsTheFailedSectionsView() throws Exception {
		// Registered before open, so the very first section, News, fails.
		serve("/feeds/news.rss", 404, "", "");
		open();
		await(R.id.errorview, "Aw Snap!");

		// With no section before, the button brings back the view of the section that failed.
		main.findViewById(R.id.error_image).performClick();
		await(R.id.feedview, "News");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the visibility of the audio, movie and geo icons as three characters, "1" for visible;
	 * "100" means only the audio icon shows.
	 */
	private static String icons(View row) {
		String shown = "";
		for (int id : new int[] { R.id.entryAudioIcon, R.id.entryMovieIcon, R.id.entryGeoIcon }) {
			shown += row.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return shown;
	}

	@Test
	public void feedRowsShowTheirEntryAndThenTheDownloadedThumbnails() throws Exception {
		open();
		final ListView list = (ListView) await(R.id.feedview, "News");
		// Waits until all three rows exist and every row's thumbnail is visible, so the images
		// have been applied.
		await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).findViewById(R.id.entryIcon).getVisibility() != View.VISIBLE) return false;
			}
			return list.getChildCount() == 3;
		});
		View row = list.getChildAt(0);
		assertEquals("Harbour concert tonight", text(row, R.id.entryTitle));
		assertEquals("The brass band plays on the quay at eight. Listen to the rehearsal.", text(row, R.id.entryDescription));
		assertEquals("Ada Brass", text(row, R.id.authorName));
		// Formats the expected instant with the same pattern in the JVM's default zone and locale.
		assertEquals(new SimpleDateFormat("dd MMM yyyy h:mm a").format(new Date(1333391400000L)), text(row, R.id.pubDate));
		assertNotNull(((ImageView) row.findViewById(R.id.entryIcon)).getDrawable());
		assertEquals("100", icons(row));
		assertEquals("010", icons(list.getChildAt(1)));
		assertEquals("001", icons(list.getChildAt(2)));
	}
}
