/*
 * Checks catalogue and buy-car behaviour through the shared AppDriver, CatalogueBuyCarTest and
 * CatalogueJobsTest helpers. It covers price formatting, where favourites are stored with and
 * without a login, the bundled area JSON and the checks on the buy-car form's fields. a4l, styles
 * and toggle chain together: a4l opens the style list and returns the MainActivity, styles reads
 * that list from the current page, and toggle flips one row's favourite. Every test begins from
 * AppDriver.reset().
 */
package com.dravibex.taxfreecar2;

import static com.dravibex.taxfreecar2.AppDriver.*;
import static com.dravibex.taxfreecar2.CatalogueBuyCarTest.*;
import static com.dravibex.taxfreecar2.CatalogueJobsTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravibex.model.ApiHelper;
import com.dravibex.utils.FileIOUtils;
import com.dravibex.utils.JsonParse;
import com.dravibex.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the catalogue and buy-car tab rest on: price texts, favourites in and out of a session, the area data. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	@Test
	public void pricesAreIn万WithTwoDecimalsAndALeadingZeroBelowOne() {
		// format gives two decimals: 23.4f becomes 23.40 and 0.05f keeps its leading zero as 0.05.
		// The same expectation is checked on three activities.
		assertEquals("23.40", new AddCarActivity().format(23.4f));
		assertEquals("0.50", new AddCarActivity().format(0.5f));
		assertEquals("0.05", new MyLoveCarActivity().format(0.05f));
		assertEquals("0.99", new DetailStyleActivity().format(0.99f));
	}

	/** Opens the styles of 奥迪A4L from the home tile. */
	static MainActivity a4l() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		toStyles(main, 0, 0);
		return main;
	}

	static AdapterView<?> styles(MainActivity main) {
		// Reads the list from whichever activity page(main) returns, so it must be called while
		// the style list is the current page.
		return (AdapterView<?>) page(main).findViewById(R.id.listView);
	}

	static void toggle(AdapterView<?> styles, int position) throws Exception {
		// One call flips the row: the logged-in test calls it twice on row 1 and sees the icon go
		// from collected to not collected. confirm() follows the tap, as every toggle in these
		// tests is confirmed.
		row(styles, position).findViewById(R.id.addCarLinear).performClick();
		confirm();
	}

	@Test
	public void loggedInFavouritesGoToTheServerNotTheLocalTable() throws Exception {
		loginAs(newEmail(), "secret1");
		MainActivity main = a4l();
		final AdapterView<?> styles = styles(main);
		// The watch is renewed before each action, so each emptiness check covers the requests of
		// that one action only; an empty list means the favourite call did not run on the main
		// thread.
		List<URI> onMain = watchMainThreadRequests();
		toggle(styles, 1);
		waitFor(() -> shownRes(row(styles, 1), R.id.addCar) == R.drawable.product_collection);
		assertTrue(onMain.toString(), onMain.isEmpty());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Row 1 is style 10102 and row 0 is 10101 in the test data, so the server list must now
		// hold 10102 while the local table stays empty.
		assertEquals(10102, serverCars().get(0).getStyleId());
		assertTrue(database().queryAll().isEmpty());
		onMain = watchMainThreadRequests();
		toggle(styles, 1);
		waitFor(() -> shownRes(row(styles, 1), R.id.addCar) == R.drawable.product_non_collection);
		assertTrue(onMain.toString(), onMain.isEmpty());
		assertTrue(serverCars().isEmpty());

		// Second path: the same add and remove through the detail page of row 0 and its collection
		// button.
		pick(main, R.id.listView, 0);
		onMain = watchMainThreadRequests();
		click(main, R.id.collection);
		confirm();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(onMain.toString(), onMain.isEmpty());
		assertEquals(10101, serverCars().get(0).getStyleId());
		onMain = watchMainThreadRequests();
		click(main, R.id.collection);
		confirm();
		assertTrue(onMain.toString(), onMain.isEmpty());
		waitFor(() -> serverCars().isEmpty());
		assertTrue(database().queryAll().isEmpty());

		// Third path: a server favourite for 10101 is removed from the My cars list. The first
		// delete click comes before ticking row 0's checkbox, and the second delete click is
		// confirmed.
		wish(10101);
		main.findViewById(R.id.userCenterTab).performClick();
		click(main, R.id.myCar);
		waitLoaded();
		final Activity myCars = page(main);
		click(main, R.id.delete);
		row((AdapterView<?>) myCars.findViewById(R.id.listView), 0).findViewById(R.id.checkBox).performClick();
		onMain = watchMainThreadRequests();
		click(main, R.id.delete);
		confirm();
		// The test waits for that page's R.id.collection view to show, which it takes as the list
		// having emptied.
		waitFor(() -> myCars.findViewById(R.id.collection).isShown());
		assertTrue(onMain.toString(), onMain.isEmpty());
		assertTrue(serverCars().isEmpty());
	}

	@Test
	public void localFavouritesAreUploadedWhenTheListLoadsLoggedIn() throws Exception {
		// Logged out, the favourite lands in the local table; after login, reopening the list must
		// upload it, mark the row and empty the table.
		toggle(styles(a4l()), 0);
		assertEquals(10101, database().queryAll().get(0).getStyleId());
		loginAs(newEmail(), "secret1");
		final AdapterView<?> styles = styles(a4l());
		waitFor(() -> shownRes(row(styles, 0), R.id.addCar) == R.drawable.product_collection);
		assertEquals(10101, serverCars().get(0).getStyleId());
		assertTrue(database().queryAll().isEmpty());
	}

	@Test
	public void localFavouritesStayWhileTheirUploadFails() throws Exception {
		toggle(styles(a4l()), 0);
		String email = newEmail();
		loginAs(email, "secret1");
		// the account logs in elsewhere, so this session's uploads are refused
		Map<String, String> elsewhere = new HashMap<String, String>();
		elsewhere.put("email", email);
		elsewhere.put("password", "secret1");
		ApiHelper.login(elsewhere);
		// Loading the list and opening My cars each run while uploads are refused, and the local
		// row must survive both.
		MainActivity main = a4l();
		waitLoaded();
		assertEquals(10101, database().queryAll().get(0).getStyleId());
		main.findViewById(R.id.userCenterTab).performClick();
		click(main, R.id.myCar);
		assertTrue(page(main) instanceof MyLoveCarActivity);
		waitLoaded();
		assertEquals(10101, database().queryAll().get(0).getStyleId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void areaDataHasEveryProvinceWithItsCitiesAndTheHotlineKeys() {
		String area = FileIOUtils.getString(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.area));
		// The parsed result is indexed lists. Key 0 holds the province names, 31 expected; key 1
		// holds a name-to-id map as element 0; key 2 holds an id-to-name map as element 0.
		Map<Integer, List> provinces = JsonParse.parseProvince(area);
		assertEquals(31, provinces.get(0).size());
		Map<String, Integer> provinceIds = (Map<String, Integer>) provinces.get(1).get(0);
		for (Object name : provinces.get(0)) {
			int id = provinceIds.get(name);
			// Each province must have at least one city, and each of its city ids must pass
			// checkProvinceCity with that province id.
			Map<Integer, List> cities = JsonParse.parseCity(area, id);
			assertFalse(name.toString(), cities.get(0).isEmpty());
			for (Integer cityId : ((Map<String, Integer>) cities.get(1).get(0)).values()) {
				assertTrue(StringUtils.checkProvinceCity(id, cityId));
			}
		}
		assertEquals(Arrays.asList("广州", "深圳"), JsonParse.parseCity(area, 44).get(0));
		Map<Integer, String> provinceNames = (Map<Integer, String>) provinces.get(2).get(0);
		// Province id 0 is passed here to get a city-name map, which the loop below expects to
		// include 1101, 3101, 4401 and 4403.
		Map<Integer, String> cityNames = (Map<Integer, String>) JsonParse.parseCity(area, 0).get(2).get(0);
		// Each pair is a province id and a city id; their names joined with no separator must be
		// an area that checkGetCarArea returns a value for.
		int[][] hotlines = { { 11, 1101 }, { 31, 3101 }, { 44, 4401 }, { 44, 4403 } };
		for (int[] h : hotlines) {
			assertNotNull(StringUtils.checkGetCarArea(provinceNames.get(h[0]) + cityNames.get(h[1])));
		}
	}

	@Test
	public void applicationNeedsNameMobileAndArea() throws Exception {
		loginAs(newEmail(), "secret1");
		// Fields are filled one at a time: an empty name, then a 10-digit number, then an 11-digit
		// number with no area. Each submit must show the next message and stay on the buy-car tab.
		MainActivity main = openTab();
		click(main, R.id.onlineSubmit);
		assertEquals("请填写您的姓名", dialogMessage());
		((EditText) page(main).findViewById(R.id.userName)).setText("张三");
		((EditText) page(main).findViewById(R.id.telephone)).setText("1300000000");
		click(main, R.id.onlineSubmit);
		assertEquals("请填写正确的手机号码", dialogMessage());
		((EditText) page(main).findViewById(R.id.telephone)).setText("13000000000");
		click(main, R.id.onlineSubmit);
		assertEquals("请选择提车地区", dialogMessage());
		assertEquals(MainActivity.TAB_TAG_BUY_CAR, main.getTabHost().getCurrentTabTag());
	}
}
