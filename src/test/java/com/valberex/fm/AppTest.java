package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valberex.fm.common.DbStorage;
import com.valberex.fm.common.UpdaterService;
import com.valberex.fm.common.Utils;
import com.valberex.fm.stubs.ReplacementServer;
import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.IMInterstitialAdActivity;
import com.valberex.fm.ui.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app as its users do: from the launcher, against the replacement server loaded with the
 * sample data. Tasks run on real threads, so waitFor idles the main looper until their results
 * have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		// The app keeps its database and team cache in statics, which live as long as the process;
		// each test is a new install.
		for (String field : new String[] {"instance", "database"}) {
			Field f = DbStorage.class.getDeclaredField(field);
			f.setAccessible(true);
			// Closed first, so an open database of an earlier test does not stay open.
			if (f.get(null) instanceof Closeable) {
				((Closeable) f.get(null)).close();
			}
			f.set(null, null);
		}
		// Its receivers would otherwise be the activities of the earlier tests.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		// Cleared, so getInstance makes a new manager with no receivers.
		broadcasts.set(null, null);
		// Nor may the images loaded by an earlier test stand in for this one's.
		if (ImageLoader.getInstance().isInited()) {
			// Destroyed, so Utils.getImageLoader initialises the loader again for this test.
			ImageLoader.getInstance().destroy();
		}
		Field teams = Utils.class.getDeclaredField("sTeams");
		teams.setAccessible(true);
		((Map<?, ?>) teams.get(null)).clear();
		server = ReplacementServer.start("stubs/server/data.json");
		// As on a device without Play services, where the Facebook SDK finds no advertising id.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** Idles the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				// Runs the main-thread work posted so far, such as the results that tasks deliver
				// from their threads.
				shadowOf(Looper.getMainLooper()).idle();
				// Gives the worker threads time between checks.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or a failed assertion inside the condition is not
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// One more idle runs the work the last step queued before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity the app starts next, checks its class and brings it up. */
	public static <T extends Activity> T follow(Class<T> activityClass) {
		// An array, because the lambda can only assign through an effectively final reference.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so each call waits for a new start.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(activityClass.getName(), next[0].getComponent().getClassName());
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(activityClass, next[0]).setup().get();
	}

	public static SplashActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valberex.fm");
		// Null here means the manifest has no launcher activity for the package.
		assertNotNull(launcher);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** Runs the services the app has started since the last call, as the system would. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Any started service other than UpdaterService fails the test.
			assertEquals(UpdaterService.class.getName(), intent.getComponent().getClassName());
			Robolectric.buildService(UpdaterService.class, intent).create().startCommand(0, 1);
		}
	}

	/** The screen HomeActivity shows in its content frame. */
	public static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	/** Starts the app from the launcher and follows it to its main screen. */
	public static HomeActivity startApp() {
		// The order follows the app: splash, then the interstitial, then the services the splash
		// started, and only then home.
		launch();
		follow(IMInterstitialAdActivity.class);
		runStartedServices();
		return follow(HomeActivity.class);
	}
}
