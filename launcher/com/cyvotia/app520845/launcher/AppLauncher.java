/*
 * Runs the app under Robolectric the way a user would, driven from the command line. A backend is
 * started in this JVM to serve it. The launch activity is then opened, and each action in the
 * actions property is applied to the top activity. After every action the main looper is pumped
 * for a while and the screen is printed. The shadow classes supply phone behaviour that
 * Robolectric lacks. The Screen stack acts as the back stack: open pushes onto it, and follow,
 * which pump calls after every looper tick, picks up activities the app started and pops finishing
 * ones, handing their results back. show prints and saves a screenshot only when the top activity
 * or its text has changed.
 */
package com.cyvotia.app520845.launcher;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the backend stand-in in this JVM, then the app under Robolectric as a phone would, and
 * takes user actions from the command line. Not part of the test run (surefire's default names skip it):
 *   mvn -q test -Dtest=AppLauncher -Dactions="tap:ID; item:LIST_ID=N; type:FIELD_ID=TEXT; menu:TITLE|ID;
 *     link:URL|PART; dialog:BUTTON|ITEM|positive|negative|neutral; back; wait:MS; notification; airplane:on|off;
 *     start:.package.Activity?extra=value"   [-Dsettle=MS] [-Dlog=true]
 * Each screen reached is printed (activity, visible texts, open dialogs, menu) and saved as
 * target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppLauncher.Phone.class, AppLauncher.PhoneActivity.class, AppLauncher.PhoneWebView.class,
		AppLauncher.PhoneGeocoder.class, AppLauncher.PhoneServices.class})
public class AppLauncher {
	// Returned as the device id by the Phone shadow.
	static final String IMEI = "356938035643809";
	// Base of the media URLs registered with ShadowMediaPlayer; its port is the one startBackend
	// starts the backend on.
	static final String HOST = "http://localhost:8089";
	// Length in milliseconds of one pump step: the main looper advances this much fake time and
	// the thread then sleeps as long in real time. The startup wait also polls in these steps.
	static final long TICK = 25;

	/** A phone has an IMEI, already when the application reads it in its onCreate. */
	@Implements(TelephonyManager.class)
	public static class Phone extends ShadowTelephonyManager {
		@Implementation
		@Override
		protected String getDeviceId() {
			return IMEI;
		}
	}

	/** On a phone removeDialog also dismisses the dialog if it is showing; Robolectric's only forgets it. */
	@Implements(Activity.class)
	public static class PhoneActivity extends ShadowActivity {
		@Implementation
		@Override
		protected void removeDialog(int id) {
			// getDialogById only knows dialogs made through showDialog. Dismissing comes first
			// because super only drops the record, which would leave a showing dialog on screen
			// and in ShadowDialog's shown list.
			Dialog dialog = getDialogById(id);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			super.removeDialog(id);
		}
	}

	/** A phone's WebView loads its pages and tells its client so (Robolectric's loads nothing and tells no one). */
	@Implements(WebView.class)
	public static class PhoneWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void setWebViewClient(WebViewClient client) {
			super.setWebViewClient(client);
			// The client's page-load callbacks run at once, at the moment the client is set,
			// whatever is loaded into the view afterwards.
			performSuccessfulPageLoadClientCallbacks();
		}
	}

	/** The phone's geocoder service knows one address, wherever the point is. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Every point gets the same feature name and address line; only the coordinates echo
			// the query, and maxResults is not used. The result is copied into an ArrayList so the
			// caller gets a modifiable list.
			Address address = new Address(Locale.UK);
			address.setFeatureName("Old Square");
			address.setAddressLine(0, "1 Old Square, Harbour Town");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return new ArrayList<>(Collections.singletonList(address));
		}
	}

	/**
	 * The phone's part for the app's own services: one instance per service class, created when it is started or
	 * bound and not yet running, given each start, and destroyed once it is stopped and no connection is bound.
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class PhoneServices extends ShadowContextImpl {
		/**
		 * One controller per service component. An entry here means the service has been created
		 * and not yet destroyed.
		 */
		static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
		/**
		 * The IBinder from a service's first onBind, given to every later connection until that
		 * instance is destroyed.
		 */
		static final Map<ComponentName, IBinder> binders = new HashMap<>();
		/**
		 * Services started and not yet stopped. Together with bound, this decides when
		 * stopIfUnused destroys a service.
		 */
		static final Set<ComponentName> started = new HashSet<>();
		/**
		 * Each live connection mapped to the service it targets; binding the same connection again
		 * replaces its entry.
		 */
		static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();
		/**
		 * One counter shared by all services and pre-incremented, so the first onStartCommand of
		 * the run gets 1.
		 */
		static int startId;

		/**
		 * Resolves the intent to a service in the app's own package. It returns null when nothing
		 * resolves or the service belongs to another package, and callers then fall back to
		 * Robolectric's own handling.
		 */
		private static ComponentName own(Intent intent) {
			Context app = RuntimeEnvironment.getApplication();
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			return info == null || !app.getPackageName().equals(info.serviceInfo.packageName) ? null
					: new ComponentName(app, info.serviceInfo.name);
		}

		/** As on a phone, the service's own calls run later on the main thread. */
		private static void later(Runnable r) {
			// Nothing posted here runs until the main looper is next idled, for example by pump. A
			// start or bind therefore returns before the service exists.
			new Handler(Looper.getMainLooper()).post(r);
		}

		/**
		 * Returns the running instance. The service is built with the given intent only when its
		 * component has no controller yet.
		 */
		private static Service service(ComponentName name, Intent intent) {
			if (!running.containsKey(name)) {
				System.out.println("[launcher] creating service " + name.getShortClassName());
				try {
					// Kept before onCreate, which may run the main looper and with it another start or bind.
					running.put(name, Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
							intent));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				running.get(name).create();
			}
			return running.get(name).get();
		}

		private static void stopIfUnused(ComponentName name) {
			// A service is destroyed only when no start is outstanding and no connection refers to
			// it. Its binder is dropped, so a later bind calls onBind again on the new instance.
			if (running.containsKey(name) && !started.contains(name) && !bound.containsValue(name)) {
				System.out.println("[launcher] destroying service " + name.getShortClassName());
				binders.remove(name);
				// remove hands back the controller, and destroy runs the service's onDestroy.
				running.remove(name).destroy();
			}
		}

		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			ComponentName name = own(intent);
			if (name == null) {
				return super.startService(intent);
			}
			// Creation and onStartCommand are both deferred, so the caller gets the name back
			// first. Flags are always 0, and each start gets a fresh id.
			later(() -> {
				Service service = service(name, intent);
				started.add(name);
				System.out.println("[launcher] starting service " + name.getShortClassName());
				service.onStartCommand(intent, 0, ++startId);
			});
			return name;
		}

		@Implementation
		@Override
		protected boolean stopService(Intent intent) {
			ComponentName name = own(intent);
			if (name == null) {
				return super.stopService(intent);
			}
			later(() -> {
				started.remove(name);
				stopIfUnused(name);
			});
			// The answer reflects the state now, before the posted stop runs. If a deferred start
			// is still queued, this returns false, yet the queued stop still runs after that start
			// and stops the service.
			return running.containsKey(name);
		}

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			ComponentName name = own(intent);
			if (name == null) {
				return super.bindService(intent, connection, flags);
			}
			// The connection is recorded at once, so an unbind before the posted callback runs
			// removes the entry and the check below then skips connecting.
			bound.put(connection, name);
			later(() -> {
				// A connection is made only if this connection still maps to this very
				// ComponentName object, and the service is running or the flags ask for creation.
				// Since own makes a new object on each call, binding the same connection twice
				// lets only the later callback connect. Without BIND_AUTO_CREATE and with no
				// running service, nothing happens even though true was returned.
				if (bound.get(connection) == name && (running.containsKey(name) || (flags & Context.BIND_AUTO_CREATE) != 0)) {
					Service service = service(name, intent);
					// onBind runs once per service instance, and every connection receives the
					// same binder.
					if (!binders.containsKey(name)) {
						binders.put(name, service.onBind(intent));
					}
					connection.onServiceConnected(name, binders.get(name));
				}
			});
			return true;
		}

		@Implementation
		@Override
		protected void unbindService(ServiceConnection connection) {
			// Connections not bound through this shadow go to Robolectric. For the app's own
			// connections the entry is removed at once, destruction waits for the looper, and
			// onServiceDisconnected is not called.
			ComponentName name = bound.remove(connection);
			if (name == null) {
				super.unbindService(connection);
			} else {
				later(() -> stopIfUnused(name));
			}
		}
	}

	/** The phone's media store: a file given to the camera is scanned as it is; the gallery holds one picture. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set in onCreate. outside() writes the stub picture here before answering a pick, and
		 * query returns this path.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			picture = new File(getContext().getCacheDir(), "gallery_picture.png");
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, the answer is a file Uri for the path in arg, placed under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the Uri, projection or selection, yields one row whose DATA
			// column holds the gallery picture's path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {picture.getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports a PNG type.
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An activity on the phone's back stack, with the request that started it. */
	static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		/**
		 * -1 when the screen was started without a request; follow hands a result back only when
		 * this is 0 or more.
		 */
		final int requestCode;
		/**
		 * The screen that started this one. A result goes back only if that screen is the one
		 * below when this one closes.
		 */
		final Screen caller;
		/**
		 * Starts true because setup resumes the activity. open clears it when a screen goes under
		 * another, and follow sets it again when the screen comes back, so pause is never called
		 * twice.
		 */
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private static Backend backend;
	// The top of the stack is the first element: push and peek both work on the head.
	private final LinkedList<Screen> stack = new LinkedList<>();
	private Context app;
	// What show printed last, so an identical screen is not printed or shot again.
	private Activity shown;
	private List<String> shownLines;
	// VideoViews already given onPrepared, so each one is prepared only once.
	private final Set<View> prepared = new HashSet<>();
	// Numbers the printed screens and the screenshot files.
	private int shots;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Before the application is created: it loads the live config in its onCreate.
		backend = Backend.start(8089, new File("stubs/backend/data"));
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Test
	public void run() throws Exception {
		// Only the presence of the log property is checked, so even -Dlog=false turns logging on.
		if (System.getProperty("log") != null) {
			// What the app logged while the application started, before the stream was set.
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				// Log priorities run from 2 (verbose) to 7 (assert), and the two leading spaces
				// fill the unused indices 0 and 1. For example, type 6 prints E.
				System.out.println("  VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
				if (item.throwable != null) {
					item.throwable.printStackTrace(System.out);
				}
			}
			// From here on, Robolectric writes each log line straight to standard output.
			ShadowLog.stream = System.out;
		}
		app = RuntimeEnvironment.getApplication();
		// Gives the app a fixed ANDROID_ID to read from Settings.Secure.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The phone starts online; the airplane action switches the network off and on.
		network(true);
		for (String media : new String[] {HOST + "/media/audio.mp3", HOST + "/media/video.mp4"}) {
			// Each media URL is registered both as a plain path source and as a context-plus-Uri
			// source, which covers both setDataSource forms. Each gets a 1000 ms duration and no
			// preparation delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), info);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(media)), info);
		}
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Real milliseconds to pump after startup and after each action; the default is 2000.
		long settle = Long.getLong("settle", 2000);
		// Old screenshots are removed so numbering from 01 belongs to this run alone. listFiles
		// returns null while the folder does not exist yet.
		File[] old = new File("target/screens").listFiles();
		for (File f : old == null ? new File[0] : old) {
			f.delete();
		}

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch, -1, null);
		// Waits up to 15 s of real time while the launch activity is still on top. The wait ends
		// early once another activity is on top or the app has closed.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && stack.size() > 0
				&& stack.peek().activity().getClass() == activityClass(launch);) {
			pump(TICK);
		}
		pump(settle);
		show("started");
		// Actions are split on ';' only, so no argument may contain one. Blank entries are
		// skipped, and nothing more runs once the app has closed.
		for (String action : System.getProperty("actions", "").split(";")) {
			if (action.trim().length() > 0 && !stack.isEmpty()) {
				System.out.println("[launcher] action " + action.trim());
				try {
					act(action.trim());
				} catch (IllegalArgumentException | IllegalStateException e) {
					System.out.println("[launcher] cannot: " + e.getMessage());
				}
				pump(settle);
				show("after " + action.trim());
			}
		}
		System.out.println("[launcher] backend received " + backend.sessions.size() + " session calls and "
				+ backend.messages.size() + " messages");
	}

	// ---- the phone: activities, results, looper

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline. Online is a connected Wi-Fi network that reports
		// itself available.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private void open(Intent intent, int requestCode, Screen caller) throws Exception {
		// An implicit intent is resolved within the app's own package first. If nothing there
		// handles it, the intent is treated as one for another app.
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				outside(intent, requestCode, caller);
				return;
			}
			// Making the intent explicit lets activityClass load the class and keeps the recorded
			// intent explicit for later results.
			intent.setClassName(app, info.activityInfo.name);
		}
		System.out.println("[launcher] starting " + intent.getComponent().getShortClassName()
				+ (requestCode >= 0 ? " for result " + requestCode : ""));
		// As on a phone, the caller is paused before the new activity is set up and stopped only
		// afterwards. A caller that is already finishing is not stopped here, because follow will
		// stop and destroy it.
		if (caller != null && caller.resumed) {
			caller.controller.pause();
			caller.resumed = false;
		}
		// setup drives the new activity through create, start and resume, and makes it visible.
		stack.push(new Screen(Robolectric.buildActivity(activityClass(intent), intent).setup(), intent, requestCode, caller));
		if (caller != null && !caller.activity().isFinishing()) {
			caller.controller.stop();
		}
		show("reached");
	}

	/** Intents for other apps: the camera and the gallery hand back a picture; the rest is only printed. */
	private void outside(Intent intent, int requestCode, Screen caller) throws Exception {
		System.out.println("[launcher] for another app: " + intent.getAction() + " " + intent.getDataString()
				+ (intent.hasExtra(Intent.EXTRA_TEXT) ? " text: " + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
		// Without a request code or a caller, nothing comes back, so intents such as share or view
		// are only printed.
		if (requestCode < 0 || caller == null) {
			return;
		}
		// The same stub picture serves both the camera and the gallery. It is read even for
		// intents that end up cancelled.
		byte[] picture = Files.readAllBytes(new File("stubs/backend/data/images/album_blue.png").toPath());
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			// The camera writes to the path in EXTRA_OUTPUT, after creating its parent folders,
			// and answers RESULT_OK with no data intent.
			File out = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			out.getParentFile().mkdirs();
			Files.write(out.toPath(), picture);
			shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_OK, null);
		} else if (Intent.ACTION_PICK.equals(intent.getAction())) {
			Files.write(MediaProvider.picture.toPath(), picture);
			// The picked item is id 1 under the requested collection Uri. MediaProvider answers
			// any query for it with the picture just written.
			Uri uri = Uri.withAppendedPath(intent.getData(), "1");
			shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			// Any other request for a result comes back cancelled.
			shadowOf(caller.activity()).receiveResult(intent, Activity.RESULT_CANCELED, null);
		}
	}

	/** Starts what the app asked for, then closes finishing activities, handing results back. */
	private void follow() throws Exception {
		IntentForResult started;
		// Activity.startActivity goes through startActivityForResult with -1, so plain starts
		// arrive here too. Reading the second queue as well keeps both of Robolectric's queues in
		// step. Each opened activity becomes the top, and its own starts are drained next.
		while (!stack.isEmpty() && (started = shadowOf(stack.peek().activity()).getNextStartedActivityForResult()) != null) {
			shadowOf(stack.peek().activity()).getNextStartedActivity();
			open(started.intent, started.requestCode, stack.peek());
		}
		// The loop runs over a copy because screens are removed from the stack inside it.
		for (Screen s : new ArrayList<>(stack)) {
			if (s.activity().isFinishing()) {
				// Only a screen that was on top brings the one below back to the front.
				boolean top = s == stack.peek();
				stack.remove(s);
				System.out.println("[launcher] finishing " + s.activity().getClass().getSimpleName());
				if (s.resumed) {
					// Pausing happens only if the screen still counts as resumed; a screen that
					// was covered was already paused by open.
					s.controller.pause();
				}
				if (top && !stack.isEmpty()) {
					Screen back = stack.peek();
					back.controller.restart();
					// As on a phone, the result is delivered between restart and resume. It goes
					// only to the screen that asked, and only when a request code was given.
					if (s.requestCode >= 0 && s.caller == back) {
						shadowOf(back.activity()).receiveResult(s.intent, shadowOf(s.activity()).getResultCode(),
								shadowOf(s.activity()).getResultIntent());
					}
					back.controller.resume();
					back.resumed = true;
				}
				// Stopping and destroying the screen comes after the screen below is back in
				// front.
				s.controller.stop().destroy();
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && owner(d) == s.activity()) {
						d.dismiss(); // a phone drops the windows of a destroyed activity
					}
				}
				if (stack.isEmpty()) {
					System.out.println("[launcher] the app has closed");
				}
			}
		}
	}

	/** Keeps the main looper running for about ms of real time while background threads work. */
	private void pump(long ms) throws Exception {
		// Each step advances the main looper by TICK of fake time and then sleeps TICK in real
		// time so background threads can progress. Steps therefore take at least TICK, and the
		// default 2000 ms settle gives at most 80 of them.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowMainLooper().idleFor(Duration.ofMillis(TICK));
			follow();
			if (!stack.isEmpty()) {
				playVideos(stack.peek().activity().getWindow().getDecorView());
			}
			// Covers a new top activity that follow or a finish brought forward without printing
			// it.
			if (!stack.isEmpty() && stack.peek().activity() != shown) {
				show("reached");
			}
			Thread.sleep(TICK);
		}
	}

	/** The phone's video player: a VideoView given a stream is prepared at once. */
	private void playVideos(View v) {
		if (v instanceof VideoView) {
			ShadowVideoView video = shadowOf((VideoView) v);
			// A view needs both a URI and a listener. prepared.add comes last, so a view is marked
			// only once both are set.
			if (video.getVideoURIString() != null && video.getOnPreparedListener() != null && prepared.add(v)) {
				System.out.println("[launcher] playing video " + video.getVideoURIString());
				// A bare MediaPlayer is handed to the app's listener as if the stream were ready.
				video.getOnPreparedListener().onPrepared(new MediaPlayer());
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			playVideos(((ViewGroup) v).getChildAt(i));
		}
	}

	// ---- what the user sees

	private void show(String why) throws Exception {
		// Nothing is shown once the app has closed.
		if (stack.isEmpty()) {
			return;
		}
		Activity a = stack.peek().activity();
		String name = a.getClass().getSimpleName();
		List<String> lines = new ArrayList<>();
		texts(a.getWindow().getDecorView(), "  ", lines);
		for (Dialog d : dialogs()) {
			lines.add("  dialog:");
			texts(d.getWindow().getDecorView(), "    ", lines);
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			lines.add("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// A fresh menu is filled by the activity's own onCreateOptionsMenu each time;
		// onPrepareOptionsMenu is not called, so its changes are not seen.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			items.append(i > 0 ? ", " : "  menu: ").append(menu.getItem(i).getTitle());
		}
		if (items.length() > 0) {
			lines.add(items.toString());
		}
		// When the activity and its text are both unchanged, the screenshot is skipped and the
		// screen count stays the same.
		if (a == shown && lines.equals(shownLines)) {
			System.out.println("== screen unchanged: " + name + " (" + why + ")");
			return;
		}
		shown = a;
		shownLines = lines;
		System.out.println("== screen " + ++shots + ": " + name + " (" + why + ")");
		for (String line : lines) {
			System.out.println(line);
		}
		View root = a.getWindow().getDecorView();
		// Before layout the decor view has zero size, so no picture is taken, though the screen is
		// still counted.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(root, canvas);
			for (Dialog d : dialogs()) {
				View dv = d.getWindow().getDecorView();
				// Each dialog first dims what lies beneath it with black at alpha 0x99 (153 of
				// 255, about 60%). It is then drawn centred: a 1080×1920 window and an 800×600
				// dialog give an offset of (140, 660).
				canvas.drawColor(0x99000000);
				canvas.save();
				canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
				draw(dv, canvas);
				canvas.restore();
			}
			// The number is padded to two digits: screen 3 of MainActivity is saved as
			// 03-MainActivity.png.
			File file = new File("target/screens", String.format("%02d-%s.png", shots, name));
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screenshot: " + file);
		}
	}

	/** Draws a window as the phone's next frame would: animations at the current time, not at time 0. */
	private static void draw(View window, Canvas canvas) {
		// The view must be attached to a window, since the drawing time lives in its attach info.
		ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
				AnimationUtils.currentAnimationTimeMillis());
		window.draw(canvas);
	}

	private static Activity owner(Dialog d) {
		Context c = d.getContext();
		// Unwraps ContextWrapper layers, such as a themed context, down to an Activity; the result
		// is null if there is none.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The dialogs open over the top activity (or over an activity it hosts). */
	private List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<>();
		Activity top = stack.isEmpty() ? null : stack.peek().activity();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Activity owner = owner(d);
			// A dialog listed more than once is kept once. Dialogs of an activity hosted inside
			// the top one count too. act treats the last one here as the frontmost.
			if (d.isShowing() && !open.contains(d) && owner != null && (owner == top || owner.getParent() == top)) {
				open.add(d);
			}
		}
		return open;
	}

	private void texts(View v, String indent, List<String> lines) {
		// An invisible or gone view is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids are printed by their resource entry name; a view without a positive id gets none.
		String id = v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) + " " : "";
		if (v instanceof WebView) {
			String html = html((WebView) v);
			// With no loaded data, the last loaded URL is printed instead. Otherwise script and
			// style blocks and all tags become spaces and whitespace collapses: "<p>Hi
			// <b>there</b></p>" prints "Hi there".
			lines.add(indent + id + "page: " + (html == null ? shadowOf((WebView) v).getLastLoadedUrl()
					: html.replaceAll("(?s)<script.*?</script>|<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
			for (String link : links(html)) {
				lines.add(indent + "  link: " + link);
			}
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			int n = list.getAdapter().getCount();
			lines.add(indent + id + "list, " + n + " items");
			// Only the first 10 items are listed. Each is rendered fresh through getView with no
			// recycled view, and an item with no text shows as (picture).
			for (int i = 0; i < Math.min(n, 10); i++) {
				List<String> item = new ArrayList<>();
				texts(list.getAdapter().getView(i, null, list), "", item);
				lines.add(indent + "  [" + i + "] " + (item.isEmpty() ? "(picture)" : String.join(" | ", item)));
			}
		} else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
			lines.add(indent + id + "progress " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			lines.add(indent + id + (v instanceof Button ? "button " : "") + "\"" + ((TextView) v).getText() + "\""
					+ (v.isEnabled() ? "" : " (disabled)"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent, lines);
			}
		}
	}

	private static String html(WebView w) {
		// Data loaded with a base URL takes precedence over plain loadData. The result is null
		// when neither was used, for example after loadUrl.
		if (shadowOf(w).getLastLoadDataWithBaseURL() != null) {
			return shadowOf(w).getLastLoadDataWithBaseURL().data;
		}
		return shadowOf(w).getLastLoadData() != null ? shadowOf(w).getLastLoadData().data : null;
	}

	private static List<String> links(String html) {
		List<String> links = new ArrayList<>();
		// Captures quoted href and src values: <a href='x.html'> yields x.html. A null html gives
		// no links.
		Matcher m = Pattern.compile("(?:href|src)=['\"]([^'\"]+)['\"]").matcher(html == null ? "" : html);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	// ---- the user's actions

	private void act(String action) throws Exception {
		// "type:name=Bob" gives the verb type and the arg name=Bob; a bare word such as back gets
		// an empty arg.
		String verb = action.split(":", 2)[0].trim();
		String arg = action.contains(":") ? action.split(":", 2)[1].trim() : "";
		Activity a = stack.peek().activity();
		List<Dialog> open = dialogs();
		Dialog dialog = open.isEmpty() ? null : open.get(open.size() - 1);
		switch (verb) {
			case "tap":
				touch(a, view(a, arg));
				break;
			case "type":
				((TextView) view(a, arg.split("=", 2)[0])).setText(arg.split("=", 2)[1]);
				break;
			case "item": {
				String[] kv = arg.split("=", 2);
				AdapterView<?> list = (AdapterView<?>) view(a, kv[0]);
				int pos = Integer.parseInt(kv[1].trim());
				// The item view comes fresh from the adapter, and its id comes from the list.
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
				break;
			}
			case "menu": {
				RoboMenu menu = new RoboMenu(a);
				a.onCreateOptionsMenu(menu);
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					// Matches an item whose title equals the argument ignoring case, or whose id's
					// resource entry name equals it exactly.
					if (arg.equalsIgnoreCase(String.valueOf(item.getTitle()))
							|| arg.equals(a.getResources().getResourceEntryName(item.getItemId()))) {
						// As a real options-menu tap does, this reaches the activity's
						// onOptionsItemSelected.
						a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
						return;
					}
				}
				throw new IllegalArgumentException("no menu item " + arg);
			}
			case "link": {
				WebView w = webView(a.getWindow().getDecorView());
				String url = arg;
				for (String link : links(html(w))) {
					// An argument without "://" is treated as a fragment: the first page link
					// containing it is used. A full URL is used as given.
					if (!arg.contains("://") && link.contains(arg)) {
						url = link;
						break;
					}
				}
				System.out.println("[launcher] following " + url);
				// The page's client decides first, as it would for a tap inside the page. Only if
				// the client declines is the URL loaded into the view.
				if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) {
					w.loadUrl(url);
				}
				break;
			}
			case "dialog":
				press(dialog, arg);
				break;
			case "back":
				// Back goes to the frontmost dialog when one is open, otherwise to the top
				// activity.
				if (dialog != null) {
					dialog.onBackPressed();
				} else {
					a.onBackPressed();
				}
				break;
			case "wait":
				// The wait comes on top of the settle pump that follows every action.
				pump(Long.parseLong(arg));
				break;
			case "start": {
				// As "am start" would: an activity by its class name (after the package) with string extras.
				String[] parts = arg.split("\\?", 2);
				// ".activity.Foo?x=1" starts the app package plus ".activity.Foo", with the string
				// extra x set to "1".
				Intent intent = new Intent().setClassName(app, app.getPackageName() + parts[0]);
				for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
					intent.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
				}
				open(intent, -1, stack.peek());
				break;
			}
			case "notification": {
				List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
						.getAllNotifications();
				if (all.isEmpty()) {
					throw new IllegalStateException("no notification");
				}
				// The newest notification's content intent is opened as if it had been tapped. It
				// must wrap an activity intent.
				open(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent(), -1, stack.peek());
				break;
			}
			case "airplane": {
				// Any argument other than "on" means off.
				boolean on = arg.equals("on");
				Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
				Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
				network(!on);
				// Carries the boolean state extra that the system's own broadcast carries.
				app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
				break;
			}
			default:
				throw new IllegalArgumentException("unknown action " + action);
		}
	}

	/** A finger's tap: a down and an up at the view's centre, through the activity's window. */
	private static void touch(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Both events share one down time. They land at the view's centre in window coordinates: a
		// 200×100 view at (40, 300) is tapped at (140, 350).
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + v.getWidth() / 2f,
					at[1] + v.getHeight() / 2f, 0);
			// Dispatching through the activity lets its touch handling and the view's click run as
			// they do on a phone.
			a.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static void press(Dialog dialog, String arg) {
		if (!(dialog instanceof AlertDialog)) {
			throw new IllegalStateException("no dialog with buttons is open");
		}
		AlertDialog d = (AlertDialog) dialog;
		String[] names = {"positive", "negative", "neutral"};
		int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
		// Buttons are tried before list items. An argument naming a button kind, or contained in a
		// visible button's text (ignoring case), presses the first such button.
		for (int i = 0; i < which.length; i++) {
			Button b = d.getButton(which[i]);
			if (b != null && b.getVisibility() == View.VISIBLE
					&& (arg.equalsIgnoreCase(names[i]) || contains(b.getText(), arg))) {
				b.performClick();
				return;
			}
		}
		AdapterView<?> list = d.getListView();
		// Otherwise each item's string form is matched, and the item's position also serves as its
		// id.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (contains(String.valueOf(list.getAdapter().getItem(i)), arg)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new IllegalArgumentException("no dialog button or item " + arg);
	}

	private static boolean contains(CharSequence text, String part) {
		return text.toString().toLowerCase().contains(part.toLowerCase());
	}

	private static View view(Activity a, String name) {
		// An unknown name gives id 0. Both that and a view missing from the layout fail with the
		// same message.
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view #" + name + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	private static WebView webView(View v) {
		// The search is depth-first and returns the first WebView that is shown, meaning it and
		// all its ancestors are visible; null if there is none.
		if (v instanceof WebView && v.isShown()) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
