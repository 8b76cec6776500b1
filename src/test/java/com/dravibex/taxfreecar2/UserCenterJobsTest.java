/*
 * Robolectric tests that start MainActivity through AppDriver, open the user-centre tab and check
 * the page embedded there: its car and qualification summaries with and without a login, the pages
 * its rows open and how back returns, the share popup, cache clearing, and the six rows of
 * UserCenterLvAdapter. Each test seeds its state before the tab is opened, through the local
 * Database, ApiHelper calls made with the logged-in session, shared preferences or static fields,
 * and waits for the page to load after each tab switch.
 */
package com.dravibex.taxfreecar2;

import static com.dravibex.taxfreecar2.AppDriver.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravibex.domain.ImageRes;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.model.UserCenterLvAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The user-centre tab (ThridTabGroup with UserCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	@Test
	public void loggedOut() throws Exception {
		// Without a login the my-car summary comes from cars saved in the local Database: two
		// model names give each name followed by "、", joined by a space, as the assertion below
		// shows.
		for (String model : new String[] { "奥迪A4L", "宝马3系" }) {
			UserCarInfo car = new UserCarInfo();
			car.setModelName(model);
			new Database(app).insert(car);
		}
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		Activity page = AppDriver.page(main);
		assertEquals("奥迪A4L、 宝马3系、", text(page, R.id.mycarContent));
		assertEquals(app.getString(R.string.user_center_qualification_content), text(page, R.id.qualifyContent));
		// Change password and exit are hidden while logged out, and the login row opens the
		// LoginGroup page.
		assertEquals(View.GONE, page.findViewById(R.id.changePsd).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.exit).getVisibility());
		page.findViewById(R.id.login).performClick();
		assertTrue(AppDriver.follow(page) instanceof LoginGroup);
	}

	@Test
	public void loggedIn() throws Exception {
		AppDriver.loginAs(AppDriver.newEmail(), "secret1");
		// chooseCar sends the session's uid and token, so loginAs has to come first; only this
		// first style's model shows below.
		ApiHelper.chooseCar(session("style_id", "10101"));
		// The leftdays value of 100 in the qualify preferences is what the qualification row turns
		// into its "100天到期" text.
		app.getSharedPreferences("qualify", Context.MODE_PRIVATE).edit().putInt("leftdays", 100).commit();
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		Activity page = AppDriver.page(main);
		assertEquals("nick", text(page, R.id.title));
		assertEquals("奥迪A4L、", text(page, R.id.mycarContent));
		assertEquals("购车免税福利还有100天到期", text(page, R.id.qualifyContent));
		ApiHelper.chooseCar(session("style_id", "20101"));
		// Setting isUpdate2, then leaving and re-entering the tab, makes the page reload its car
		// list, so the second chosen style shows too; the reload clears the flag again.
		Constants.isUpdate2 = true;
		main.findViewById(R.id.homeTab).performClick();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		assertFalse(Constants.isUpdate2);
		assertEquals("奥迪A4L、 宝马3系、", text(page, R.id.mycarContent));
		// rows and pages are parallel arrays: clicking rows[i] must show pages[i] inside the tab
		// with the bottom bar hidden, and back must return to the same page object.
		int[] rows = { R.id.freeQuestion, R.id.myCar, R.id.qualify, R.id.changePsd };
		Class<?>[] pages = { FeedBackActivity.class, MyLoveCarActivity.class, QualificationActivity.class,
				ChangePsdActivity.class };
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			AppDriver.waitLoaded();
			assertEquals(pages[i], AppDriver.page(main).getClass());
			assertFalse(main.findViewById(R.id.homeBottom).isShown());
			AppDriver.back(main);
			assertEquals(page, AppDriver.page(main));
		}
		AppDriver.back(main);
		assertEquals(MainActivity.TAB_TAG_HOME, main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void shareTheApp() throws Exception {
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		Activity page = AppDriver.page(main);
		int[] buttons = { R.id.qqShareBtn, R.id.qqZoneShareBtn, R.id.chatShareBtn, R.id.FriendsShareBtn,
				R.id.sinaShareBtn, R.id.renrenShareBtn };
		for (int button : buttons) {
			View popup = openShare(page);
			popup.findViewById(button).performClick();
			// Each click starts a wrapper intent whose EXTRA_INTENT holds the share intent;
			// getNextStartedActivity takes it off the queue, so each pass reads only its own
			// button's intent.
			Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			String text = share.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains(app.getString(R.string.share_content)));
			// Every text carries share_content; all but Sina's start with share_title, and
			// site_ads appears in the QQ, QQ zone and Renren texts but not in Sina's, while the
			// chat and friends texts are not checked for it.
			if (button != R.id.sinaShareBtn) {
				assertTrue(text, text.startsWith(app.getString(R.string.share_title)));
			}
			if (button != R.id.chatShareBtn && button != R.id.FriendsShareBtn) {
				assertEquals(button != R.id.sinaShareBtn, text.contains(app.getString(R.string.site_ads)));
			}
		}
		// Cancel and the shelter view both dismiss the popup; each first opens a fresh one.
		openShare(page).findViewById(R.id.cancelBtn).performClick();
		assertFalse(latestPopup().isShowing());
		openShare(page).findViewById(R.id.shelter).performClick();
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void clearCache() throws Exception {
		// One entry in each of the three ImageRes caches shows that a confirmed clear empties all
		// of them.
		ImageRes.carBrandMap.put(1, new ColorDrawable());
		ImageRes.carMap.put(1, new ColorDrawable());
		ImageRes.recommendCarMap.put(1, new ColorDrawable());
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		AppDriver.page(main).findViewById(R.id.clear).performClick();
		assertEquals("你确定清除缓存", dialogMessage());
		AppDriver.confirm();
		assertEquals("清除完成", dialogMessage());
		assertTrue(ImageRes.carBrandMap.isEmpty() && ImageRes.carMap.isEmpty() && ImageRes.recommendCarMap.isEmpty());
	}

	@Test
	public void adapterRows() throws Exception {
		AppDriver.loginAs(AppDriver.newEmail(), "secret1");
		ApiHelper.chooseCar(session("style_id", "10101"));
		// onLineSubmit files a purchase application, which the sixth row reports as submitted.
		ApiHelper.onLineSubmit(session("name", "name", "mobile", "400-000-0000"));
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		UserCenterLvAdapter adapter = new UserCenterLvAdapter(AppDriver.page(main));
		// getView is called with no recycled view and no parent, so each of the six rows is
		// inflated fresh and must carry an icon.
		assertEquals(6, adapter.getCount());
		String[] titles = new String[6], texts = new String[6];
		for (int i = 0; i < 6; i++) {
			View row = adapter.getView(i, null, null);
			assertTrue(((ImageView) row.findViewById(R.id.userCenterLvImg)).getDrawable() != null);
			titles[i] = text(row, R.id.userCenterLvTv1);
			texts[i] = text(row, R.id.userCenterLvTv2);
		}
		assertEquals(app.getString(R.string.user_center_my_car), titles[0]);
		assertEquals("奥迪A4L、", texts[0]);
		assertEquals(app.getString(R.string.user_center_doc_content), texts[1]);
		assertEquals(app.getString(R.string.user_center_buy_apply), titles[5]);
		assertEquals("购车申请已提交", texts[5]);
	}

	private View openShare(Activity page) {
		page.findViewById(R.id.shareLayout).performClick();
		assertTrue(latestPopup().isShowing());
		return latestPopup().getContentView();
	}

	private PopupWindow latestPopup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	/** The request parameters of the logged-in session, plus the given ones. */
	private static Map<String, String> session(String... kv) {
		// Needs a logged-in Constants.userInfo, or this throws a NullPointerException; kv holds
		// key, value pairs, so an odd count throws at kv[i + 1], and a repeated key overwrites the
		// earlier value, uid and token included.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + Constants.userInfo.getUid());
		map.put("token", Constants.userInfo.getToken());
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String text(Activity page, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not found.
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
