package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Drives the app in tests the way its own start joins it: MainActivity with its tab groups, the
 * page shown inside a tab, background loads finishing on the main looper.
 */
public class AppDriver {

	private static int users;

	/** Clears the process-wide state that the app keeps in Constants between tests. */
	public static void reset() {
		Constants.userInfo = null;
		Constants.isLogined = false;
		Constants.firstShow = true;
		Constants.isUpdate2 = false;
		Constants.isUpdate3 = false;
	}

	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The page shown in the current tab: the group's current page, or the tab's own activity. */
	public static Activity page(MainActivity main) {
		Activity tab = main.getCurrentActivity();
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getCurrentActivity() : tab;
	}

	/** Runs the main looper, letting background threads finish, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** Builds the activity that the given one started last, as Android would. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> target = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(target, next).setup().get();
	}

	public static String newEmail() {
		return "user" + (++users) + "." + System.nanoTime() + "@mail.example";
	}

	/**
	 * Registers the account on the server and logs in with it through StartAppActivity's own
	 * login at start, as for a user whose session is saved.
	 */
	public static void loginAs(String email, String psd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", psd);
		params.put("nick", "nick");
		ApiHelper.register(params);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("firstOpen", "true").commit();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("email", email).putString("psd", psd).putInt("uid", 1).commit();
		Constants.firstShow = true;
		Robolectric.buildActivity(StartAppActivity.class).create();
	}
}
