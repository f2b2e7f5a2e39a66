/*
 * Opens PhoneGapActivity and PhoneGapTabActivity under Robolectric with the "About" section extra.
 * The first test reads the url the WebView loaded and opens that asset to show the page is
 * bundled. The second taps drawer entries and checks the result code the tab screen finishes with.
 * tearDown destroys the SystemManager singleton that the second test creates.
 */
package com.cyvotia.app520845.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTML sections: the page a section's name points to, and the tab screen's section drawer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneGapTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(app);
	}

	@Test
	public void anHtmlSectionShowsTheBundledPageNamedByItsHash() throws Exception {
		// As the history system opens the "About" section.
		PhoneGapActivity page = Robolectric.buildActivity(PhoneGapActivity.class,
				new Intent(app, PhoneGapActivity.class).putExtra("section", "About")).setup().get();

		// The WebView is taken as the first child of the screen's content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// md5("About")
		assertEquals("file:///android_asset/www/8f7f4c1ce7a4f933663d10543562b096/index.html", url);
		// AssetManager.open throws if the asset is missing, so opening and closing it is the whole
		// check.
		app.getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void aSectionTapOnTheTabScreenReturnsItsPositionPastTheCancelCode() {
		SystemManager.getInstance().onCreate(app);
		// A new tab screen is built for each position because the tap finishes the previous one.
		for (int position : new int[] { 0, 2 }) {
			PhoneGapTabActivity tabs = Robolectric.buildActivity(PhoneGapTabActivity.class,
					new Intent(app, PhoneGapTabActivity.class).putExtra("section", "About")).setup().get();
			assertEquals("PhoneGapActivityGroup", tabs.getTabHost().getCurrentTabTag());

			ListView sections = (ListView) tabs.findViewById(R.id.section_list);
			assertEquals(5, sections.getAdapter().getCount());
			shadowOf(sections).performItemClick(position);

			assertTrue(tabs.isFinishing());
			// RESULT_FIRST_USER is 1, so position 0 gives 1 and position 2 gives 3, keeping every
			// section's code clear of RESULT_CANCELED and RESULT_OK.
			assertEquals(Activity.RESULT_FIRST_USER + position, shadowOf(tabs).getResultCode());
		}
	}
}
