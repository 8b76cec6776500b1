/*
 * Tests the buy-car tab for a freshly registered, logged-in user. Each test first puts state on
 * the server through ApiHelper (chosen cars, a profile with an area), then opens the tab from
 * MainActivity and checks what the page shows and what it sends back. The static helpers build
 * request parameters from Constants.userInfo. AppDriver.reset clears that value and the login
 * started by loginAs fills it, so the helpers are only usable after setUp. View reading, clicking
 * and catalogue navigation come from CatalogueJobsTest.
 */
package com.dravibex.taxfreecar2;

import static com.dravibex.taxfreecar2.AppDriver.*;
import static com.dravibex.taxfreecar2.CatalogueJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The buy-car tab (SecondTabGroup) of a logged-in user, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueBuyCarTest {

	/**
	 * Kept as a constant because the last test logs the same account in a second time with it.
	 */
	static final String PSD = "secret1";
	private String email;

	@Before
	public void setUp() {
		AppDriver.reset();
		// A new address for every test gives each test its own account, so cars chosen in one test
		// never show up in another.
		email = newEmail();
		loginAs(email, PSD);
	}

	/**
	 * Builds request parameters from the logged-in user's uid and token plus alternating key/value
	 * pairs; session("style_id", "10101") gives uid, token and style_id=10101. An odd number of
	 * arguments makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	static Map<String, String> session(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", Integer.toString(Constants.userInfo.getUid()));
		p.put("token", Constants.userInfo.getToken());
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/**
	 * Makes one chooseCar call per style, so the server already holds these cars when the tab
	 * first loads.
	 */
	static void wish(int... styles) {
		for (int style : styles) {
			ApiHelper.chooseCar(session("style_id", Integer.toString(style)));
		}
	}

	static List<UserCarInfo> serverCars() {
		return ApiHelper.getUserCarInfo(session());
	}

	/**
	 * The first test expects this province and city to appear as the tab's area text.
	 */
	static void profileWithArea() {
		ApiHelper.postUserInfo(session("nick", "nick", "name", "张三", "mobile", "13000000000",
				"province_id", "44", "city_id", "4401"));
	}

	static MainActivity openTab() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.buyCarTab).performClick();
		assertTrue(page(main) instanceof BuyCarActivity);
		// The tab shows a loading dialog while it fetches; waiting for it to close means the list
		// and profile are filled before any assertion.
		waitLoaded();
		return main;
	}

	static AdapterView<?> cars(MainActivity main) {
		return (AdapterView<?>) page(main).findViewById(R.id.listView);
	}

	/** Opens the area row's picker, picks the province and the city, and confirms. */
	static void pickArea(MainActivity main, String province, String city) {
		click(main, R.id.provinceLinear);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Spinner provinces = (Spinner) picker.findViewById(R.id.province);
		Spinner cities = (Spinner) picker.findViewById(R.id.city);
		// The province picker is expected to hold 31 entries.
		assertEquals(31, provinces.getCount());
		for (int i = 0; i < provinces.getCount(); i++) {
			// There is no break, so the last matching entry wins; if nothing matches, the
			// selection stays as it was.
			if (provinces.getItemAtPosition(i).equals(province)) provinces.setSelection(i);
		}
		// Running the looper lets the province selection refill the city spinner before the cities
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < cities.getCount(); i++) {
			if (cities.getItemAtPosition(i).equals(city)) cities.setSelection(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
	}

	@Test
	public void tabShowsChosenCarsAndProfile() throws Exception {
		profileWithArea();
		wish(10101);
		MainActivity main = openTab();
		View car = row(cars(main), 0);
		assertEquals("奥迪A4L", text(car, R.id.carName));
		assertEquals("35 TFSI 自动标准型", text(car, R.id.styleName));
		assertEquals("指导价:31.24万+购置税:2.67万", text(car, R.id.guidePrice));
		assertEquals("6.89", text(car, R.id.totalDiscount));
		assertEquals("27.02万", text(car, R.id.taxFreePrice));
		// The profile fields sit outside the list, so they are read from the whole page window.
		View tab = page(main).getWindow().getDecorView();
		assertEquals("张三", text(tab, R.id.userName));
		assertEquals("13000000000", text(tab, R.id.telephone));
		assertEquals(email, text(tab, R.id.mail));
		assertEquals("广东广州", text(tab, R.id.province));
	}

	@Test
	public void addGoesThroughTheCatalogueInThisTabAndStopsAtThree() throws Exception {
		wish(10101, 20101);
		MainActivity main = openTab();
		BuyCarActivity tab = (BuyCarActivity) page(main);
		// Two cars are already chosen, so one more add is allowed before the limit of three.
		assertEquals(2, cars(main).getCount());
		click(main, R.id.addCar);
		assertTrue(page(main) instanceof TaxFreeCarActivity);
		// Picks the third brand's first model, which opens its styles inside this same tab.
		AdapterView<?> styles = (AdapterView<?>) toStyles(main, 2, 0).findViewById(R.id.listView);
		row(styles, 0).findViewById(R.id.addCarLinear).performClick();
		confirm();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// Three back presses leave the styles, the models and the brand grid, and the test expects
		// the very same BuyCarActivity to reappear.
		for (int i = 0; i < 3; i++) {
			click(main, R.id.backBtn);
		}
		assertSame(tab, page(main));
		assertTrue(main.findViewById(R.id.homeBottom).isShown());
		waitLoaded();
		// The returning tab reloads, so the newly added car appears as the third row.
		assertEquals("奔驰C级", text(row(cars(main), 2), R.id.carName));
		// With three cars chosen, the add button shows a refusal dialog and the page does not
		// change.
		click(main, R.id.addCar);
		assertEquals("您已选满三款心怡车型，请点击编辑删除一款汽车，然后在继续添加", dialogMessage());
		assertSame(tab, page(main));
	}

	@Test
	public void deleteAsksForAChoiceThenRemovesCheckedCars() throws Exception {
		wish(10101, 20101);
		MainActivity main = openTab();
		click(main, R.id.delete);
		// Deleting with nothing checked only warns the user.
		assertEquals("请选择您要删除的汽车", dialogMessage());
		row(cars(main), 0).findViewById(R.id.checkBox).performClick();
		click(main, R.id.delete);
		assertEquals("您确定要删除这些选择的汽车", dialogMessage());
		// Confirming removes the checked first car from both the list and the server, leaving
		// style 20101.
		confirm();
		assertEquals(1, cars(main).getCount());
		assertEquals("宝马3系", text(row(cars(main), 0), R.id.carName));
		assertEquals(20101, serverCars().get(0).getStyleId());
		assertEquals(1, serverCars().size());
	}

	@Test
	public void areaRowPicksProvinceThenCity() throws Exception {
		MainActivity main = openTab();
		View tab = page(main).getWindow().getDecorView();
		// Without a saved profile, the area text starts empty.
		assertEquals("", text(tab, R.id.province));
		pickArea(main, "广东", "深圳");
		assertEquals("广东深圳", text(tab, R.id.province));
	}

	@Test
	public void applicationIsSentOrRefusedAndHintShown() throws Exception {
		profileWithArea();
		MainActivity main = openTab();
		click(main, R.id.hint);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(hint).getTitle().toString());
		assertEquals(main.getString(R.string.sumbit_hint_content), ((TextView) shadowOf(hint).getView()).getText().toString());
		hint.dismiss();
		pickArea(main, "上海", "上海");
		// Watching begins after the area is picked, so only the submit's own requests are checked
		// for running on the main thread.
		List<URI> onMainThread = watchMainThreadRequests();
		click(main, R.id.onlineSubmit);
		waitFor(() -> "提交免税车申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(onMainThread.toString(), onMainThread.isEmpty());
		// A successful submit switches to the user-centre tab.
		assertEquals(MainActivity.TAB_TAG_USER_CENTER, main.getTabHost().getCurrentTabTag());
		assertEquals("购车申请已提交", ApiHelper.getApplyStatus(session()));
		// The area picked just before submitting is expected to reach the saved profile.
		assertEquals(31, ApiHelper.getUserInfo(session()).getProvinceId());

		main.findViewById(R.id.buyCarTab).performClick();
		waitLoaded();
		Map<String, String> elsewhere = new HashMap<String, String>();
		elsewhere.put("email", email);
		elsewhere.put("password", PSD);
		// A second login to the same account outside the app; the test expects the app's next
		// submit, sent with the token it still holds, to be refused with a dialog.
		ApiHelper.login(elsewhere);
		click(main, R.id.onlineSubmit);
		waitFor(() -> "提交免税车申请失败".equals(dialogMessage()));
	}
}
