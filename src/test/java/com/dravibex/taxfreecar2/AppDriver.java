package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.view.View;
import android.view.KeyEvent;

import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the app in tests the way its own start joins it: MainActivity with its tab groups, the
 * page shown inside a tab, background loads finishing on the main looper.
 */
public class AppDriver {

	private static int users;
	private static final List<URI> mainThreadRequests = new CopyOnWriteArrayList<URI>();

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

	/**
	 * Presses the back key. On a phone (touch mode) TabHost gives the shown tab's window the focus,
	 * so the key reaches that tab's activity; Robolectric is not in touch mode, so it is sent there.
	 */
	public static void back(MainActivity main) {
		Activity tab = main.getCurrentActivity();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert dialog shown last, or null when there is none. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits until the dialog shown last (a page's loading dialog) is dismissed. */
	public static void waitLoaded() throws Exception {
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> loading == null || !loading.isShowing());
	}

	/** Presses the positive button of the alert dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The laid-out row at the position, once the list shows that many rows. */
	public static View row(final AdapterView<?> list, final int position) throws Exception {
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/**
	 * Starts recording the HTTP requests that the app opens on this thread, the main looper's, where
	 * a request blocks the screen. HttpURLConnection asks the default ProxySelector on each connect.
	 */
	public static List<URI> watchMainThreadRequests() {
		final Thread main = Thread.currentThread();
		mainThreadRequests.clear();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == main) {
					mainThreadRequests.add(uri);
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return mainThreadRequests;
	}
}
