/*
 * Launches StartAppActivity with Robolectric and follows each started activity until MainActivity
 * appears. When the welcome page starts nothing by itself, the loop presses its button; on other
 * pages it waits three seconds first. show runs after every launch: it idles the looper, lays the
 * window out at 480 by 800, draws it and saves it as a numbered PNG.
 */
package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches StartAppActivity as Android would, follows each activity it starts,
 * presses the welcome page's button once and ends on MainActivity's home tab. Each screen is
 * written as a picture under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	/**
	 * Numbers the pictures in launch order, so the first is 1-StartAppActivity.png and the next
	 * page gets 2-.
	 */
	private int screen;

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	@Test
	public void startsOnTheHomeTab() throws Exception {
		Activity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		show(activity);
		while (!(activity instanceof MainActivity)) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null && activity instanceof WelcomeActivity) {
				activity.findViewById(R.id.gotoMainBtn).performClick();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				// When a page has started nothing yet, three seconds of looper time pass before
				// asking again.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
				next = shadowOf(activity).getNextStartedActivity();
			}
			Class<? extends Activity> target = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			// The next activity is built from the captured intent, so it gets that intent's action
			// and extras.
			activity = Robolectric.buildActivity(target, next).setup().get();
			show(activity);
		}
		TabHost tabHost = ((MainActivity) activity).getTabHost();
		assertEquals(MainActivity.TAB_TAG_HOME, tabHost.getCurrentTabTag());
		assertTrue(activity.findViewById(R.id.homeBottom).isShown());
		assertTrue(AppDriver.page((MainActivity) activity).findViewById(R.id.freeTaxCar).isShown());
	}

	private void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// Names carry the counter and the class name, so repeated visits to one class stay
		// distinct.
		String name = ++screen + "-" + activity.getClass().getSimpleName();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Notes whether the page had already finished itself when drawn.
		System.out.println("screen " + name + (activity.isFinishing() ? " (finished)" : ""));
	}
}
