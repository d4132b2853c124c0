/*
 * Shared Robolectric helpers plus one start-up test. launchHome resolves the package's launcher
 * intent and builds HomeActivity through setup; openFromHome clicks a tile and builds the screen
 * that click started; await drains the main looper so that callbacks posted there by
 * HttpClientService get to run. start uses them in order: backend up, Home launched, wait for a
 * client ID, print the tile words and the ID, stop the backend.
 */
package com.vallevel.dpu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vallevel.stubs.QrReaderBackend;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.caltano.reader.R;

/**
 * The host's part: starts the backend stand-in, lets Robolectric create the app from the manifest,
 * opens the launcher screen and waits for the first-run registration. Run with
 * mvn -q test -Dtest=AppStart; the tests reuse its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		QrReaderBackend t_Backend = new QrReaderBackend();
		Activity t_Home = launchHome();
		// Registration answers asynchronously, so without this wait the client ID would still be
		// null when printed.
		await(() -> BarcodeApplication.getInstance().getClientID() != null);
		System.out.println("Home: " + homeWords(t_Home));
		System.out.println("Client ID: " + BarcodeApplication.getInstance().getClientID());
		t_Backend.stop();
	}

	/** Opens the activity that the launcher intent of the app's package resolves to. */
	static HomeActivity launchHome() {
		Application t_App = RuntimeEnvironment.getApplication();
		Intent t_Launcher = t_App.getPackageManager().getLaunchIntentForPackage(t_App.getPackageName());
		// setup() runs create, start and resume and makes the view visible, so findViewById works
		// on the returned activity.
		return Robolectric.buildActivity(HomeActivity.class, t_Launcher).setup().get();
	}

	/** The words of the four tiles, Scan and Exit, each followed by a space. */
	static String homeWords(Activity p_Home) {
		String t_Words = "";
		for (int t_Id : new int[] { R.id.top_left_corner_text, R.id.top_right_corner_text,
				R.id.bottom_left_corner_text, R.id.bottom_right_corner_text, R.id.barcodescantext, R.id.exittext }) {
			// Every text gets a trailing space, so the six views give a string such as
			// "Personalise History Information Favourite Scan Exit ".
			t_Words += ((TextView) p_Home.findViewById(t_Id)).getText() + " ";
		}
		return t_Words;
	}

	/** Presses a Home tile and opens the screen it starts, which must be the given one. */
	static <T extends Activity> T openFromHome(int p_Tile, Class<T> p_Screen) {
		HomeActivity t_Home = launchHome();
		t_Home.findViewById(p_Tile).performClick();
		// getNextStartedActivity consumes the recorded intent; a tile that starts nothing leaves
		// it null and the test errors on getComponent.
		Intent t_Intent = shadowOf(t_Home).getNextStartedActivity();
		assertEquals(p_Screen.getName(), t_Intent.getComponent().getClassName());
		return Robolectric.buildActivity(p_Screen, t_Intent).setup().get();
	}

	/** Runs the main thread's queued work until the condition holds, for ten seconds at most. */
	static void await(BooleanSupplier p_Condition) throws InterruptedException {
		long t_End = System.currentTimeMillis() + 10000;
		while (!p_Condition.getAsBoolean()) {
			// Checked before sleeping, so a condition that already holds returns at once and the
			// ten seconds only bound real waiting.
			if (System.currentTimeMillis() > t_End) {
				throw new AssertionError("timed out");
			}
			// The sleep gives worker threads time; idle() then runs what they posted to the main
			// looper, which would otherwise never run in the test.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
