/*
 * Opens each information page from its home tile and checks what it shows and where back leads.
 * This covers the policy and question lists, the buying-process pictures and the about rows. It
 * also covers the qualification check with its saved result, the route from that check to the
 * buy-car tab, the messages tab, the exit dialog and the feedback link on each page. open starts
 * MainActivity and taps a tile, storing main for assertBackHome, which presses back and expects
 * the home page with its tab bar visible.
 */
package com.dravibex.taxfreecar2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The information pages, each opened from its home tile inside FristTabGroup. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	/**
	 * Set by open or directly by a test; assertBackHome, layout and feedbackAndBack all read it,
	 * so it must be set before they run.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	private Activity open(int tile) {
		main = AppDriver.startMain();
		AppDriver.page(main).findViewById(tile).performClick();
		// Returns the page shown after the tap, which is the tile's page inside the tab.
		return AppDriver.page(main);
	}

	private void assertBackHome() {
		AppDriver.back(main);
		assertTrue(AppDriver.page(main) instanceof HomeActivity);
		assertTrue(main.findViewById(R.id.homeBottom).isShown());
	}

	private void layout() {
		View decor = main.getWindow().getDecorView();
		// Measuring and laying out the whole window at a fixed 480 by 800 makes the lists create
		// their row views, so getChildAt has rows to return.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	/** Taps group g's row; returns the row of group g and the row below it after the tap. */
	private View[] tapGroup(ExpandableListView lv, int g) {
		layout();
		// The flat position counts visible child rows of open groups: if group 0 is open with one
		// child, group 2 is at flat position 3.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		lv.performItemClick(lv.getChildAt(flat), flat, lv.getItemIdAtPosition(flat));
		// Laid out again because the tap changes which rows exist, and the flat position is
		// recomputed since groups above may have opened or closed. getChildAt matches flat
		// positions only while the list is not scrolled.
		layout();
		flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		return new View[] { lv.getChildAt(flat), lv.getChildAt(flat + 1) };
	}

	private static int icon(View row) {
		// Returns the resource id the arrow drawable was created from, so fold and unfold can be
		// compared as R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.nationLvIv)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity page, int id) {
		return text(page.getWindow().getDecorView(), id);
	}

	@Test
	public void nationPolicyOpensOneSectionAtATime() {
		ExpandableListView lv = (ExpandableListView) open(R.id.nationPolicy).findViewById(R.id.nationLv);
		assertEquals(6, lv.getExpandableListAdapter().getGroupCount());
		// Opening group 1 and then group 0 must leave only group 0 open, with fold on its row.
		// Unfold is expected on group 1's row at child 2, below group 0 and its one child row.
		tapGroup(lv, 1);
		View[] rows = tapGroup(lv, 0);
		assertTrue(lv.isGroupExpanded(0));
		assertFalse(lv.isGroupExpanded(1));
		assertEquals(R.drawable.fold, icon(rows[0]));
		String child = text(rows[1], R.id.nationLvChildTv);
		assertTrue(child.contains("自1992年起"));
		// The child text must show no raw <br> markup.
		assertFalse(child.contains("<br>"));
		assertEquals(R.drawable.unfold, icon(lv.getChildAt(2)));
		assertBackHome();
	}

	@Test
	public void questionsOpenOneAtATime() {
		ExpandableListView lv = (ExpandableListView) open(R.id.question).findViewById(R.id.questionLv);
		String[] answers = main.getResources().getStringArray(R.array.question_lv_child);
		// The question list has as many groups as the answer array has entries.
		assertEquals(answers.length, lv.getExpandableListAdapter().getGroupCount());
		tapGroup(lv, 0);
		View[] rows = tapGroup(lv, 2);
		assertFalse(lv.isGroupExpanded(0));
		assertEquals(main.getResources().getStringArray(R.array.question_title)[2],
				text(rows[0], R.id.nationLvTv));
		assertEquals(answers[2], text(rows[1], R.id.nationLvChildTv));
		assertEquals(R.drawable.fold, icon(rows[0]));
		assertBackHome();
	}

	@Test
	public void buyCarProcessShowsAndHidesPictures() {
		// Both buttons show the picture overlay; the close button and a tap on the picture each
		// hide it again.
		Activity page = open(R.id.buyProcess);
		View relative = page.findViewById(R.id.relative);
		ImageView pic = (ImageView) page.findViewById(R.id.picImg);
		assertEquals(View.GONE, relative.getVisibility());
		page.findViewById(R.id.viewExampleBtn).performClick();
		assertEquals(View.VISIBLE, relative.getVisibility());
		assertEquals(R.drawable.buy_car_process_example, shadowOf(pic.getDrawable()).getCreatedFromResId());
		page.findViewById(R.id.close).performClick();
		assertEquals(View.GONE, relative.getVisibility());
		page.findViewById(R.id.appDocBtn).performClick();
		assertEquals(R.drawable.buy_car_process_doc, shadowOf(pic.getDrawable()).getCreatedFromResId());
		pic.performClick();
		assertEquals(View.GONE, relative.getVisibility());
		assertBackHome();
	}

	@Test
	public void aboutRowsCopyMailAndApp() throws Exception {
		final Activity page = open(R.id.about);
		// The rows are checked and tapped only once the last one has a click listener.
		AppDriver.waitFor(() -> page.findViewById(R.id.relative6).hasOnClickListeners());
		int[] rows = { R.id.relative1, R.id.relative2, R.id.relative3, R.id.relative4, R.id.relative5, R.id.relative6 };
		int[] labels = { R.string.about_website, R.string.about_qq, R.string.about_weixin, R.string.about_weibo,
				R.string.about_mail, R.string.about_coopration };
		int[] values = { R.string.about_website_value, R.string.about_qq_value, R.string.about_weixin_value,
				R.string.about_weibo_value, R.string.about_mail_value, R.string.about_coopration_value };
		for (int i = 0; i < rows.length; i++) {
			RelativeLayout row = (RelativeLayout) page.findViewById(rows[i]);
			// Each row's first child shows the label and its second child the value.
			assertEquals(page.getString(labels[i]), ((TextView) row.getChildAt(0)).getText().toString());
			assertEquals(page.getString(values[i]), ((TextView) row.getChildAt(1)).getText().toString());
		}
		page.findViewById(R.id.relative2).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("复制文本", shadowOf(dialog).getTitle().toString());
		// Accepting the copy dialog must put label, colon and value on the clipboard; the looper
		// is idled so the click's work has run before the clip is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(page.getString(R.string.about_qq) + ":" + page.getString(R.string.about_qq_value),
				cm.getPrimaryClip().getItemAt(0).getText().toString());
		Object[][] mails = { { R.id.relative5, R.string.about_mail_value }, { R.id.relative6, R.string.about_coopration_value } };
		for (Object[] m : mails) {
			// The mail and cooperation rows each start ACTION_SEND addressed to their row's value.
			page.findViewById((Integer) m[0]).performClick();
			Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { page.getString((Integer) m[1]) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
		page.findViewById(R.id.freeTaxCarBtn).performClick();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	private void pick(Activity page, int row, Calendar day, int field) {
		turn(page, row, day, AlertDialog.BUTTON_POSITIVE);
		// The field must show the picked day as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(page, field));
	}

	/** Turns the row's picker to the day, then presses the dialog's button. */
	private void turn(Activity page, int row, Calendar day, int button) {
		page.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		// Calendar months are zero-based, which is what DatePicker.updateDate takes.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(button).performClick();
		// Idled so the button's handler has finished before the caller reads fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		// Keeps the current time of day; the checks here compare dates only.
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c;
	}

	@Test
	public void qualificationEvaluatesSavesAndAppliesToBuy() {
		Activity page = open(R.id.qualification);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		// Both dates show today before any pick.
		assertEquals(today, text(page, R.id.graduateTime));
		assertEquals(today, text(page, R.id.returnTime));
		pick(page, R.id.linear1, daysAgo(100), R.id.graduateTime);
		pick(page, R.id.linear2, daysAgo(50), R.id.returnTime);
		// dates turned to and then cancelled are not taken
		turn(page, R.id.linear1, daysAgo(800), AlertDialog.BUTTON_NEGATIVE);
		turn(page, R.id.linear2, daysAgo(400), AlertDialog.BUTTON_NEGATIVE);
		// Graduation 100 days ago and return 50 days ago leave 365 − 50 = 315 days, fewer than the
		// 730 − 100 = 630 left from graduation. Had the cancelled 800-day date been taken, the
		// result would not be 315.
		page.findViewById(R.id.evaluate).performClick();
		assertTrue(text(page, R.id.hint).contains("符合免税车申请资格，目前您的购车免税权利还能保留时间315天"));
		SharedPreferences sp = page.getSharedPreferences("qualify", Context.MODE_PRIVATE);
		// The result is kept in the qualify preferences, so reopening the page below shows it
		// again.
		assertEquals(315, sp.getInt("leftdays", 0));
		assertTrue(sp.getString("hint", "").contains("315"));
		assertBackHome();
		// opened again: the saved dates and result
		AppDriver.page(main).findViewById(R.id.qualification).performClick();
		page = AppDriver.page(main);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(100).getTime()), text(page, R.id.graduateTime));
		assertTrue(text(page, R.id.hint).contains("315"));
		// logged out, applying to buy leads to login
		page.findViewById(R.id.applyBuy).performClick();
		// Logged out, applying must start LoginGroup and finish MainActivity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginGroup.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void applyToBuyLoggedInShowsTheBuyCarTabWithTheTabBar() throws Exception {
		AppDriver.loginAs(AppDriver.newEmail(), "123456");
		// There are two ways to reach the qualification page: the home tab's tile and the user
		// centre's qualify entry. Each must hide the tab bar, show the buy-car tab with it after
		// applying, and return to the home tab on back.
		int[][] ways = { { R.id.homeTab, R.id.qualification }, { R.id.userCenterTab, R.id.qualify } };
		for (int[] way : ways) {
			main = AppDriver.startMain();
			main.findViewById(way[0]).performClick();
			AppDriver.waitLoaded();
			AppDriver.page(main).findViewById(way[1]).performClick();
			assertFalse(main.findViewById(R.id.homeBottom).isShown());
			AppDriver.page(main).findViewById(R.id.applyBuy).performClick();
			assertEquals(MainActivity.TAB_TAG_BUY_CAR, main.getTabHost().getCurrentTabTag());
			assertTrue(AppDriver.page(main) instanceof BuyCarActivity);
			assertTrue(main.findViewById(R.id.homeBottom).isShown());
			AppDriver.waitLoaded();
			AppDriver.back(main);
			assertEquals(MainActivity.TAB_TAG_HOME, main.getTabHost().getCurrentTabTag());
			assertTrue(AppDriver.page(main) instanceof HomeActivity);
			assertTrue(main.findViewById(R.id.homeBottom).isShown());
		}
	}

	@Test
	public void messagesTabShowsMsgActivityWhenLoggedIn() {
		AppDriver.loginAs(AppDriver.newEmail(), "123456");
		main = AppDriver.startMain();
		main.findViewById(R.id.msgTab).performClick();
		assertEquals(MainActivity.TAB_TAG_MSG, main.getTabHost().getCurrentTabTag());
		assertTrue(AppDriver.page(main) instanceof MsgActivity);
	}

	@Test
	public void backOnHomeAsksToExit() {
		main = AppDriver.startMain();
		// Back on the home page must raise the exit dialog.
		AppDriver.back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertEquals("退出留学生免税车", shadowOf(dialog).getMessage().toString());
	}

	private void feedbackAndBack(final Activity page) throws Exception {
		// Each page's feedback link is R.id.question. It is tapped once it has a listener, and
		// back must return to that same page instance.
		AppDriver.waitFor(() -> page.findViewById(R.id.question).hasOnClickListeners());
		page.findViewById(R.id.question).performClick();
		assertTrue(AppDriver.page(main) instanceof FeedBackActivity);
		AppDriver.back(main);
		assertSame(page, AppDriver.page(main));
	}

	@Test
	public void feedbackLinkOpensFeedbackAndBackReturns() throws Exception {
		main = AppDriver.startMain();
		// R.id.question is both the home tile for the question page and, inside each page, the
		// feedback link that feedbackAndBack taps.
		int[] tiles = { R.id.nationPolicy, R.id.question, R.id.buyProcess, R.id.qualification, R.id.about };
		for (int tile : tiles) {
			AppDriver.page(main).findViewById(tile).performClick();
			feedbackAndBack(AppDriver.page(main));
			assertBackHome();
		}
	}

	@Test
	public void qualificationFromUserCenterReturnsThere() throws Exception {
		main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.page(main).findViewById(R.id.qualify).performClick();
		Activity page = AppDriver.page(main);
		assertTrue(page instanceof QualificationActivity);
		// Reached from the user centre, the qualification page hides the tab bar; back must return
		// to the user centre with the bar shown.
		assertFalse(main.findViewById(R.id.homeBottom).isShown());
		feedbackAndBack(page);
		AppDriver.back(main);
		assertTrue(AppDriver.page(main) instanceof UserCenterActivity);
		assertTrue(main.findViewById(R.id.homeBottom).isShown());
	}
}
