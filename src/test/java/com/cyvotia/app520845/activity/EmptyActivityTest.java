/*
 * Builds the activity through Robolectric's full setup and checks that its test text view shows
 * the fixed string. After each test the shared system manager is torn down, so no state carries
 * over into later tests.
 */
package com.cyvotia.app520845.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

	@After
	public void tearDown() throws Exception {
		SystemManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
	}

	@Test
	public void showsItsLayout() {
		EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();

		assertEquals("For tests only", ((TextView) activity.findViewById(R.id.test_textview)).getText().toString());
	}
}
