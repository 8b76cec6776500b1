/*
 * Drives the feedback page from the home tile and checks the conversation list, the send box, the
 * pick-up area picker and the hotline shown for an area. For a guest, the area comes from the
 * userInfo preferences; for a logged-in user, it comes from the server profile. openFeedback opens
 * the page, pick fills the picker's two spinners, and the text and row helpers read shown text.
 * Each test starts from AppDriver.reset().
 */
package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/** The feedback page, opened from the home tile. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds a guest's area under getcararea, selectprovince and selectcity; tests write it before
	 * opening the page and read it after picking.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	@Test
	public void sendFeedback() throws Exception {
		prefs.edit().putString("getcararea", "北京北京").putString("selectprovince", "北京")
				.putString("selectcity", "北京").commit();
		Activity page = openFeedback();
		ListView list = (ListView) page.findViewById(R.id.umeng_fb_reply_list);
		Adapter rows = list.getAdapter();
		// A fresh conversation shows one row, the greeting, whose text starts with the service
		// name.
		assertEquals(1, rows.getCount());
		assertTrue(row(list, 0).startsWith("客服小萌"));
		EditText input = (EditText) page.findViewById(R.id.umeng_fb_reply_content);
		// Whitespace-only input is not sent: the row count stays at 1.
		input.setText("  ");
		page.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(1, rows.getCount());
		input.setText("北京能提车吗");
		page.findViewById(R.id.umeng_fb_send).performClick();
		assertEquals(2, rows.getCount());
		// A sent reply adds a row and clears the input box.
		assertEquals("", input.getText().toString());
		// The expected row text is the sender label, two no-break spaces, the reply time in the
		// default date-time format, then the message on a new line.
		String time = SimpleDateFormat.getDateTimeInstance().format(((Reply) rows.getItem(1)).getDatetime());
		assertEquals("我\u00a0\u00a0" + time + "\n北京能提车吗", row(list, 1));
		// The saved area is also passed to the feedback SDK as a contact field, and the stored
		// replies must record the reply as sent.
		assertEquals("北京北京", new FeedbackAgent(page).getUserInfo().getContact().get("提车地区"));
		assertTrue(app.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE).getString("replies", "")
				.contains("\"sent\":true"));
	}

	@Test
	public void guestPicksArea() throws Exception {
		Activity page = openFeedback();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// With no area saved, the picker opens by itself with its cancel button hidden, so a guest
		// must choose.
		assertEquals("选择提车地区", shadowOf(picker).getTitle());
		assertEquals(View.GONE, picker.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		pick(picker, "上海", "上海");
		assertEquals("上海上海", text(page, R.id.getCarArea));
		// An area with a hotline shows the call row with its name and number; a city chosen later
		// without one hides the row again.
		assertEquals(View.VISIBLE, page.findViewById(R.id.callTeleLayout).getVisibility());
		assertEquals("某某汽车销售(示例)", text(page, R.id.callTeleName));
		assertEquals("400-000-0002", text(page, R.id.telNum));
		// waitFor is used because the saved area may appear only after the pick returns.
		AppDriver.waitFor(() -> "上海上海".equals(prefs.getString("getcararea", null)));
		assertEquals("上海", prefs.getString("selectcity", null));
		page.findViewById(R.id.callTele).performClick();
		assertEquals("4000000002", AppDriver.dialogMessage());
		AppDriver.confirm();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://4000000002", call.getDataString());
		page.findViewById(R.id.umeng_fb_conversation_contact_entry).performClick();
		picker = ShadowAlertDialog.getLatestAlertDialog();
		// Opened again from the contact entry, the picker can be cancelled.
		assertEquals(View.VISIBLE, picker.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		pick(picker, "河北", "石家庄");
		assertEquals("河北石家庄", text(page, R.id.getCarArea));
		assertEquals(View.GONE, page.findViewById(R.id.callTeleLayout).getVisibility());
	}

	@Test
	public void userAreaFromProfile() throws Exception {
		AppDriver.loginAs(AppDriver.newEmail(), "secret1");
		Map<String, String> session = new HashMap<String, String>();
		session.put("uid", "" + Constants.userInfo.getUid());
		session.put("token", Constants.userInfo.getToken());
		Map<String, String> profile = new HashMap<String, String>(session);
		// The profile is posted with the session's uid and token plus province 44 and city 4403,
		// which the page must then show with their hotline.
		profile.put("province_id", "44");
		profile.put("city_id", "4403");
		ApiHelper.postUserInfo(profile);
		Activity page = openFeedback();
		assertEquals("广东深圳", text(page, R.id.getCarArea));
		assertEquals("400-000-0004", text(page, R.id.telNum));
		page.findViewById(R.id.umeng_fb_conversation_contact_entry).performClick();
		pick(ShadowAlertDialog.getLatestAlertDialog(), "北京", "北京");
		// For a logged-in user, a new pick goes to the server profile (province 11, city 1101),
		// and the guest preference stays empty.
		AppDriver.waitFor(() -> ApiHelper.getUserInfo(session).getCityId() == 1101);
		assertEquals(11, ApiHelper.getUserInfo(session).getProvinceId());
		assertEquals("", prefs.getString("getcararea", ""));
	}

	/** Opens feedback from the home tile and waits for its load. */
	private static Activity openFeedback() throws Exception {
		MainActivity main = AppDriver.startMain();
		AppDriver.page(main).findViewById(R.id.feedback).performClick();
		AppDriver.waitLoaded();
		Activity page = AppDriver.page(main);
		assertTrue(page instanceof FeedBackActivity);
		return page;
	}

	/** Chooses the province and the city in the area picker and confirms it. */
	private static void pick(AlertDialog picker, String province, String city) {
		String[] names = { province, city };
		int[] ids = { R.id.province, R.id.city };
		// Province first, then city. Idling after each selection lets posted work run before the
		// choice is checked and before the city spinner's items are searched.
		for (int i = 0; i < 2; i++) {
			Spinner spinner = (Spinner) picker.findViewById(ids[i]);
			for (int p = 0; p < spinner.getAdapter().getCount(); p++) {
				// Every matching item is selected; with no match, the assert below fails.
				if (names[i].equals(spinner.getAdapter().getItem(p))) {
					spinner.setSelection(p);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(names[i], spinner.getSelectedItem());
		}
		AppDriver.confirm();
	}

	private static String row(ListView list, int position) {
		// Builds the row view straight from the adapter with no recycled view, so it works whether
		// or not the list has been laid out.
		return text(list.getAdapter().getView(position, null, list), R.id.content);
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
