/*
 * Tests the catalogue path (brand grid, a brand's models, a model's styles, a style's web detail
 * page) and the favourites list, driving MainActivity from its home page through its tab groups.
 * Navigation is checked by asking which Activity page(main) returns. The static helpers are shared
 * with CatalogueBuyCarTest: text and shownRes read a view, click and pick act on the page
 * currently shown, and toStyles chains two picks. Favourites are checked through the app's local
 * Database. The image caches are cleared before each test, so the waits on cache size count only
 * images fetched during that test.
 */
package com.dravibex.taxfreecar2;

import static com.dravibex.taxfreecar2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravibex.domain.ImageRes;
import com.dravibex.model.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;
import java.util.Map;

/** The catalogue and favourites jobs, driven from the app's start through FristTabGroup and ThridTabGroup. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/**
	 * The site's base URL, read from the taxcar.site system property; if the property is unset it
	 * is null, and the detail-page URL assertion then compares against "null/styles/…".
	 */
	static final String SITE = System.getProperty("taxcar.site");

	@Before
	public void setUp() {
		AppDriver.reset();
		// Both image maps are static and outlive a single test, so they are emptied here along
		// with the Constants state.
		ImageRes.carBrandMap.clear();
		ImageRes.carMap.clear();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, through Robolectric's
	 * shadow, so a test can tell which drawable is shown.
	 */
	static int shownRes(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(MainActivity main, int id) {
		// Looks the id up in the page currently shown inside the tab, not in MainActivity's own
		// views.
		page(main).findViewById(id).performClick();
	}

	/** Picks an item of the page's list or grid, as a tap on it does. */
	static Activity pick(MainActivity main, int listId, int position) throws Exception {
		AdapterView<?> list = (AdapterView<?>) page(main).findViewById(listId);
		// row first waits until the row is laid out; the position is also passed as the item id.
		list.performItemClick(row(list, position), position, position);
		return page(main);
	}

	/** From the brand grid: brand, then model, to the model's styles. */
	static Activity toStyles(MainActivity main, int brand, int model) throws Exception {
		// The brand is an index into the grid; the model is an index into that brand's list.
		pick(main, R.id.carGridView, brand);
		return pick(main, R.id.listView, model);
	}

	static Database database() {
		// A new Database on the application context reads the same storage the app writes its
		// favourites to.
		return new Database(RuntimeEnvironment.getApplication());
	}

	@Test
	public void brandGridShowsLogosOpensABrandAndGoesBackHome() throws Exception {
		final MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		final AdapterView<?> grid = (AdapterView<?>) page(main).findViewById(R.id.carGridView);
		// All four brand logos must be cached and the fourth cell's image set before the grid is
		// inspected.
		waitFor(() -> ImageRes.carBrandMap.size() == 4 && grid.getChildCount() == 4
				&& ((ImageView) grid.getChildAt(3).findViewById(R.id.carBrandImg)).getDrawable() != null);
		assertEquals("奥迪", text(grid.getChildAt(0), R.id.carBrandTv));
		assertEquals("丰田", text(grid.getChildAt(3), R.id.carBrandTv));
		Activity brand = pick(main, R.id.carGridView, 1);
		assertTrue(brand instanceof OneCarBrandActivity);
		assertEquals("宝马", text(brand.getWindow().getDecorView(), R.id.carBrandTv));
		// The back key returns from the brand page to the grid; the grid's own back button then
		// leads home.
		back(main);
		assertTrue(page(main) instanceof TaxFreeCarActivity);
		click(main, R.id.backBtn);
		assertTrue(page(main) instanceof HomeActivity);
		assertTrue(main.findViewById(R.id.homeBottom).isShown());
	}

	@Test
	public void brandPageShowsModelsWithSavingAndPriceAndOpensStyles() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		// Watching starts before the brand page opens, so loading its models and images is covered
		// by the check at 463.
		List<URI> onMain = watchMainThreadRequests();
		Activity brand = pick(main, R.id.carGridView, 0);
		assertEquals("奥迪", text(brand.getWindow().getDecorView(), R.id.carBrandTv));
		waitFor(() -> ((ImageView) brand.findViewById(R.id.carBrandImg)).getDrawable() != null);
		assertTrue(onMain.toString(), onMain.isEmpty());
		View a4l = row((AdapterView<?>) brand.findViewById(R.id.listView), 0);
		assertEquals("奥迪A4L", text(a4l, R.id.carName));
		assertEquals("4万-6万", text(a4l, R.id.saveMoney));
		assertEquals("31.24万~45.18万", text(a4l, R.id.initialPrice));
		waitFor(() -> ((ImageView) a4l.findViewById(R.id.carImg)).getDrawable() != null);
		Activity styles = pick(main, R.id.listView, 0);
		assertTrue(styles instanceof AddCarActivity);
		waitLoaded();
		assertEquals("奥迪A4L", text(styles.getWindow().getDecorView(), R.id.carName));
		click(main, R.id.backBtn);
		assertSame(brand, page(main));
		click(main, R.id.backBtn);
		assertTrue(page(main) instanceof TaxFreeCarActivity);
	}

	/** A row recycled to a cached image before its old image arrives keeps the cached one. */
	@Test
	public void lateImagesDoNotLandInRecycledRows() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		AdapterView<?> grid = (AdapterView<?>) page(main).findViewById(R.id.carGridView);
		// Waiting until all four brand images are cached means brand 2's image is cached before
		// the helper removes brand 1's.
		waitFor(() -> ImageRes.carBrandMap.size() == 4);
		assertRecycledRowKeepsItsImage(grid, ImageRes.carBrandMap, 1, 2, R.id.carBrandImg);
		pick(main, R.id.carGridView, 0);
		AdapterView<?> models = (AdapterView<?>) page(main).findViewById(R.id.listView);
		waitFor(() -> ImageRes.carMap.size() == 3);
		assertRecycledRowKeepsItsImage(models, ImageRes.carMap, 101, 102, R.id.carImg);
	}

	/** Binds a row to position 0 with id first's image not cached, then recycles it to position 1. */
	static void assertRecycledRowKeepsItsImage(AdapterView<?> list, Map<Integer, Drawable> cache, int first,
			int second, int imageId) throws Exception {
		// Removing the first id's image means that binding position 0 starts a fresh download for
		// it.
		cache.remove(first);
		View row = list.getAdapter().getView(0, null, list);
		// The same row is bound again, this time to position 1, whose image (second) is already
		// cached; for the brand grid, first is 1 and second is 2.
		list.getAdapter().getView(1, row, list);
		// Once the late image for first is cached, its download is about to post it to the row.
		waitFor(() -> cache.containsKey(first));
		Thread.sleep(100); // the download posts its image right after caching it
		shadowOf(Looper.getMainLooper()).idle();
		// The recycled row must still show second's cached drawable, not the image that arrived
		// late for first.
		assertSame(cache.get(second), ((ImageView) row.findViewById(imageId)).getDrawable());
	}

	@Test
	public void styleListShowsPricesTogglesFavouriteOpensDetailAndMyCars() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		Activity styles = toStyles(main, 0, 0);
		AdapterView<?> list = (AdapterView<?>) styles.findViewById(R.id.listView);
		View first = row(list, 0);
		assertEquals("35 TFSI 自动标准型", text(first, R.id.carName));
		assertEquals("指导价: 33.91万(含2.67万购置税)", text(first, R.id.guidePrice));
		assertEquals("6.89万", text(first, R.id.discountPrice));
		assertEquals("27.02万", text(first, R.id.taxFreePrice));
		// A style starts out not collected.
		assertEquals(R.drawable.product_non_collection, shownRes(first, R.id.addCar));

		// Collecting asks for confirmation; once confirmed, style 10101 is in the Database and the
		// icon changes, and a second tap offers to cancel.
		first.findViewById(R.id.addCarLinear).performClick();
		assertEquals("收藏车型\n35 TFSI 自动标准型", dialogMessage());
		confirm();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10101, database().queryAll().get(0).getStyleId());
		assertEquals(R.drawable.product_collection, shownRes(row(list, 0), R.id.addCar));
		row(list, 0).findViewById(R.id.addCarLinear).performClick();
		assertEquals("取消收藏该车辆", dialogMessage());
		confirm();
		assertTrue(database().queryAll().isEmpty());
		assertEquals(R.drawable.product_non_collection, shownRes(row(list, 0), R.id.addCar));

		assertTrue(pick(main, R.id.listView, 1) instanceof DetailStyleActivity);
		click(main, R.id.backBtn);
		assertSame(styles, page(main));
		// This button switches to the user-centre tab and its favourites page.
		click(main, R.id.selectedCarImg);
		assertEquals(MainActivity.TAB_TAG_USER_CENTER, main.getTabHost().getCurrentTabTag());
		assertTrue(page(main) instanceof MyLoveCarActivity);
	}

	@Test
	public void styleDetailBrowsesCollectsAndShares() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.freeTaxCar);
		toStyles(main, 0, 0);
		Activity detail = pick(main, R.id.listView, 0);
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The detail page loads the style's page from SITE.
		assertEquals(SITE + "/styles/10101.html", shadowOf(web).getLastLoadedUrl());
		View page = detail.getWindow().getDecorView();
		// With one entry in its history, the back button shows product_back; after a followed link
		// adds a second entry it shows product_back_background.
		loaded(web, true);
		assertEquals(R.drawable.product_back, shownRes(page, R.id.productBack));
		// a link followed inside the page
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SITE + "/styles/10102.html"));
		loaded(web, true);
		assertEquals(R.drawable.product_back_background, shownRes(page, R.id.productBack));
		click(main, R.id.productBack);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Going back adds no new history entry, so the page is marked loaded without pushing one,
		// and the forward button changes its drawable.
		loaded(web, false);
		assertEquals(R.drawable.product_forward_background, shownRes(page, R.id.productForward));
		click(main, R.id.productForward);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		click(main, R.id.refresh);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Refreshing both reloads the page and starts an animation on the refresh button.
		assertNotNull(page.findViewById(R.id.refresh).getAnimation());

		click(main, R.id.collection);
		assertEquals("收藏车型\n35 TFSI 自动标准型", dialogMessage());
		confirm();
		assertEquals(R.drawable.product_collection, shownRes(page, R.id.collection));
		assertEquals(10101, database().queryAll().get(0).getStyleId());
		click(main, R.id.collection);
		assertEquals("取消收藏该车辆", dialogMessage());
		confirm();
		assertEquals(R.drawable.product_non_collection, shownRes(page, R.id.collection));
		assertTrue(database().queryAll().isEmpty());

		int[] platforms = { R.id.qqShareBtn, R.id.qqZoneShareBtn, R.id.chatShareBtn, R.id.FriendsShareBtn,
				R.id.sinaShareBtn, R.id.renrenShareBtn };
		// Each share button starts an activity whose text must contain the car's share line. When
		// that activity wraps an intent in EXTRA_INTENT, the wrapped intent is checked instead.
		for (int platform : platforms) {
			PopupWindow share = openShare(main);
			share.getContentView().findViewById(platform).performClick();
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue((inner == null ? sent : inner).getStringExtra(Intent.EXTRA_TEXT).contains("留学回国购奥迪A4L"));
			// The renren popup is closed through its shelter view and the others through their
			// cancel button; either way the popup must end up closed.
			share.getContentView().findViewById(platform == R.id.renrenShareBtn ? R.id.shelter : R.id.cancelBtn)
					.performClick();
			assertFalse(share.isShowing());
		}
		click(main, R.id.backBtn);
		assertTrue(page(main) instanceof AddCarActivity);
		waitLoaded();
	}

	/** The web engine finishing its page, a new one going into its history. */
	static void loaded(WebView web, boolean newPage) {
		// The URL is pushed before onPageFinished, so the page's client already sees the new
		// history when it updates the back and forward buttons.
		if (newPage) {
			shadowOf(web).pushEntryToHistory(web.getUrl());
		}
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
	}

	static PopupWindow openShare(MainActivity main) {
		click(main, R.id.share);
		// Returns the popup window the application showed last, which is the share panel just
		// opened.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		return share;
	}

	@Test
	public void myCarsListAddDeleteAndEmptyStateInUserCentre() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		click(main, R.id.myCar);
		Activity myCars = page(main);
		assertTrue(myCars instanceof MyLoveCarActivity);
		waitLoaded();
		// With no favourites, the page shows the collect button and a hint.
		assertTrue(myCars.findViewById(R.id.collection).isShown());
		assertTrue(myCars.findViewById(R.id.hint1).isShown());

		click(main, R.id.collection);
		assertTrue(page(main) instanceof TaxFreeCarActivity);
		AdapterView<?> styles = (AdapterView<?>) toStyles(main, 0, 0).findViewById(R.id.listView);
		row(styles, 0).findViewById(R.id.addCarLinear).performClick();
		confirm();
		// Three back presses leave the styles, the models and the brand grid, returning to the
		// same favourites page, which reloads.
		for (int i = 0; i < 3; i++) {
			click(main, R.id.backBtn);
		}
		assertSame(myCars, page(main));
		waitLoaded();
		final AdapterView<?> list = (AdapterView<?>) myCars.findViewById(R.id.listView);
		final View car = row(list, 0);
		assertEquals("奥迪", text(car, R.id.brandName));
		assertEquals("奥迪A4L", text(car, R.id.carName));
		assertEquals("35 TFSI 自动标准型", text(car, R.id.styleName));
		assertEquals("指导价: 33.91万(含2.67万购置税)", text(car, R.id.guidePrice));
		assertEquals("6.89万", text(car, R.id.totalDiscount));
		assertEquals("27.02万", text(car, R.id.taxFreePrice));
		waitFor(() -> ((ImageView) car.findViewById(R.id.brandLogo)).getDrawable() != null);
		// Once a car is saved, the collect button is hidden.
		assertFalse(myCars.findViewById(R.id.collection).isShown());

		click(main, R.id.addCar);
		assertTrue(page(main) instanceof TaxFreeCarActivity);
		click(main, R.id.backBtn);
		assertSame(myCars, page(main));
		assertTrue(pick(main, R.id.listView, 0) instanceof DetailStyleActivity);
		click(main, R.id.backBtn);
		assertSame(myCars, page(main));

		TextView delete = (TextView) myCars.findViewById(R.id.delete);
		// The delete button toggles an edit mode: the first tap shows checkboxes and changes the
		// label to 完成. A second tap with nothing checked leaves edit mode and shows no new dialog,
		// which is why the latest message stays the same.
		delete.performClick();
		assertEquals("完成", delete.getText().toString());
		assertTrue(row(list, 0).findViewById(R.id.checkBox).isShown());
		String before = dialogMessage();
		delete.performClick();
		assertEquals("删除", delete.getText().toString());
		assertEquals(before, dialogMessage());
		delete.performClick();
		row(list, 0).findViewById(R.id.checkBox).performClick();
		// With a car checked in edit mode, the tap asks for confirmation; confirming empties the
		// Database and the list, and the empty state returns.
		delete.performClick();
		assertEquals("您确定要删除这些选择的汽车", dialogMessage());
		confirm();
		waitFor(() -> myCars.findViewById(R.id.collection).isShown());
		assertTrue(database().queryAll().isEmpty());
		assertEquals(0, list.getCount());
	}
}
