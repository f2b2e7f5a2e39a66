/*
 * Checks how ConfigSystem picks the app config at start. With the backend running on port 8089,
 * the live config replaces the asset one and is written to config.json in the files directory.
 * With the backend stopped, the asset values remain. loadConfig destroys and recreates the config
 * system so each test loads from scratch. The last test calls LiveJSONConfigLoader directly to
 * show that a recent local copy is read without being rewritten.
 */
package com.cyvotia.app520845.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.systems.ConfigSystem;

import backend.Backend;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start's config: the asset's, replaced by the live one from the backend stand-in on the config's host. */
@RunWith(RobolectricTestRunner.class)
public class LiveConfigTest {
	private Context app;
	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The port is fixed at 8089 and files are served from stubs/backend/data. Tests that stop
		// the backend early still reach stop again in stopBackend.
		backend = Backend.start(8089, new File("stubs/backend/data"));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private AppConfig loadConfig() throws Exception {
		ConfigSystem config = SystemManager.getInstance().getConfigSystem();
		// onDestroy first drops whatever config an earlier test loaded into the shared singleton.
		config.onDestroy(app);
		config.onCreate(app);
		return config.getAppConfig();
	}

	@Test
	public void liveConfigReplacesTheAssetsAndIsKeptLocally() throws Exception {
		AppConfig config = loadConfig();
		assertEquals("Harbour Town Live", config.getAppName());
		assertEquals(Color.rgb(198, 40, 40), config.getTheme().getHeaderBGColor());
		String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "config.json").toPath()), "UTF-8");
		assertTrue(kept.contains("Harbour Town Live"));
	}

	@Test
	public void assetConfigIsKeptWhenTheBackendIsDown() throws Exception {
		backend.stop();
		AppConfig config = loadConfig();
		assertEquals("Harbour Town", config.getAppName());
		assertEquals(Color.rgb(21, 101, 192), config.getTheme().getHeaderBGColor());
	}

	@Test
	public void aFreshLocalCopyIsUsedAndNotRewritten() throws Exception {
		AppConfig live = loadConfig();
		File kept = new File(app.getFilesDir(), "config.json");
		// Ten minutes ago, rounded down to whole seconds, because many file systems keep
		// modification times only to the second and the equality check at the end must compare
		// like with like.
		long then = (System.currentTimeMillis() / 1000 - 600) * 1000;
		assertTrue(kept.setLastModified(then));
		// With the backend down, the kept file is the only source of the live app name.
		backend.stop();

		LiveJSONConfigLoader loader = new LiveJSONConfigLoader("config.json", live.getCyvotiaHost(), live.getBuildID());
		loader.init(app);
		// A 60-minute life makes the 10-minute-old copy fresh. The unchanged modification time
		// asserted below shows the loader did not write the file again.
		loader.setMaxLifeMinutes(60);
		assertEquals("Harbour Town Live", loader.loadConfig(app).getAppName());
		assertEquals(then, kept.lastModified());
	}
}
