/*
 * Enables Socialize in the app config with a consumer key and secret, and leaves an empty
 * socialize.properties in the files directory. It then starts EmptyActivity and checks that
 * Socialize's pre-init config holds the entity loader class, key and secret. tearDown destroys the
 * SystemManager singleton created at the start.
 */
package com.cyvotia.app520845.socialize;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.activity.EmptyActivity;
import com.cyvotia.app520845.config.AppConfig;
import com.socialize.ConfigUtils;
import com.socialize.config.SocializeConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Socialize's set-up as each screen's start runs it, with Socialize enabled. */
@RunWith(RobolectricTestRunner.class)
public class SocializeUtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		SystemManager.getInstance().onDestroy(app);
	}

	@Test
	public void aLaunchAfterThePropertiesFileWasWrittenStillConfiguresSocialize() throws Exception {
		SystemManager.getInstance().onCreate(app);
		AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
		config.setSocializeEnabled(true);
		config.setSocializeConsumerKey("key");
		config.setSocializeConsumerSecret("secret");
		// written at an earlier launch
		app.openFileOutput("socialize.properties", Context.MODE_PRIVATE).close();

		Robolectric.buildActivity(EmptyActivity.class).setup();

		SocializeConfig socialize = ConfigUtils.getPreInitConfig();
		// The loader is compared by the class name of this package's CyvoTiaEntityLoader.
		assertEquals(CyvoTiaEntityLoader.class.getName(), socialize.getProperty("socialize.entity.loader"));
		assertEquals("key", socialize.getProperty("socialize.consumer.key"));
		assertEquals("secret", socialize.getProperty("socialize.consumer.secret"));
	}
}
