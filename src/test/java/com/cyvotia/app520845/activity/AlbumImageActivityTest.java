/*
 * Robolectric tests that start a stub backend on a free port, open AlbumImageActivity on an image
 * url served by it, and poll until the flipper leaves child 0. Child 1 is checked as the loaded
 * image with its caption, and child 2 as the outcome for an image the server does not have.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The album's full image, opened as a tap on the album grid opens it, loading from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AlbumImageActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;
	private AlbumImageActivity activity;

	@Before
	public void setUp() throws Exception {
		SystemManager.getInstance().onCreate(app);
		// Port 0 lets the system pick a free port, and open reads the port it chose from the
		// server's address.
		backend = Backend.start(0, new File("stubs/backend/data"));
	}

	@After
	public void tearDown() {
		// Teardown runs in the reverse order of setUp: the backend stops before the manager is
		// destroyed.
		backend.stop();
		SystemManager.getInstance().onDestroy(app);
	}

	/** Opens the image and waits for the flipper to leave its loading child. */
	private ViewFlipper open(String image) throws Exception {
		String url = "http://localhost:" + backend.server().getAddress().getPort() + "/images/" + image;
		Intent intent = new Intent(app, AlbumImageActivity.class).putExtra("url", url)
				.putExtra("feed_url", "http://localhost:8089/feeds/album.rss").putExtra("caption", "Red boats");
		activity = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.album_content_flipper);
		// Up to 300 rounds of 20 ms each, about 6 seconds in all, and each round idles the main
		// looper so posted results get applied. If the flipper never moves, open returns it still
		// on child 0 and the caller's assertion fails.
		for (int i = 0; i < 300 && flipper.getDisplayedChild() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return flipper;
	}

	@Test
	public void showsTheImageWithItsCaption() throws Exception {
		ViewFlipper flipper = open("album_red.png");

		assertEquals(1, flipper.getDisplayedChild());
		BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.album_image)).getDrawable();
		assertEquals(320, image.getBitmap().getWidth());
		assertEquals("Red boats", ((TextView) activity.findViewById(R.id.album_caption)).getText().toString());
	}

	@Test
	public void anImageTheServerLacksShowsTheErrorChild() throws Exception {
		assertEquals(2, open("gone.png").getDisplayedChild());
	}
}
