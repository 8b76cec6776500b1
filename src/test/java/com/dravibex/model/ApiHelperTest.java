/*
 * Exercises ApiHelper end to end over HTTP. ApiStandIn is started once, and each test registers a
 * fresh address so no two tests share an account. Authenticated calls carry the uid and token
 * added by auth. The tests cover sessions and the single-login rule, the error messages the
 * screens branch on, parsing a failed reset reply, the favourites add, list and remove cycle
 * including a stale token, and applying followed by reading the profile.
 */
package com.dravibex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravibex.domain.CarInfo;
import com.dravibex.domain.CarModelInfo;
import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.domain.UserInfo;
import com.dravibex.standin.ApiStandIn;
import com.dravibex.utils.JsonParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account, favourites and application jobs through ApiHelper against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

	/**
	 * BeforeClass runs once before any test, so the server stays up for the whole class.
	 */
	@BeforeClass
	public static void server() {
		ApiStandIn.start();
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Arguments pair as key then value; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, String> auth(PostResponseInfo session, String... kv) {
		Map<String, String> m = params(kv);
		// uid and token are put after the extra pairs, so they override any pair with the same
		// name.
		m.put("uid", Integer.toString(session.getUid()));
		m.put("token", session.getToken());
		return m;
	}

	private static String fresh() {
		// nanoTime makes each address distinct within a run, so register never meets an address
		// that is already taken.
		return "u" + System.nanoTime() + "@mail.example";
	}

	/** Registers a fresh user (password "secret1") and returns the session. */
	private static PostResponseInfo register(String email) {
		// Asserting success here makes every caller stop at once if registration fails, instead of
		// failing later on an empty session.
		PostResponseInfo r = ApiHelper.register(params("email", email, "password", "secret1", "nick", "小明"));
		assertEquals(4000, r.getCode());
		return r;
	}

	@Test
	public void registerLoginGetinfoAndASecondLoginEndsTheFirstSession() {
		String email = fresh();
		PostResponseInfo reg = register(email);
		PostResponseInfo first = ApiHelper.login(params("email", email, "password", "secret1"));
		assertEquals(4000, first.getCode());
		assertEquals(reg.getUid(), first.getUid());
		// Expiry is compared with seconds since the epoch, so login must return a future time
		// counted in seconds.
		assertTrue(first.getExpireDate() > System.currentTimeMillis() / 1000);

		UserInfo info = ApiHelper.getUserInfo(auth(first));
		assertEquals(email, info.getEmail());
		assertEquals("小明", info.getNick());
		assertNull(info.getName());

		// A second login for the same user must issue a different token.
		PostResponseInfo second = ApiHelper.login(params("email", email, "password", "secret1"));
		assertNotEquals(first.getToken(), second.getToken());
		// the old token now fails: getinfo answers without an email (logged in elsewhere)
		assertNull(ApiHelper.getUserInfo(auth(first)).getEmail());
		assertEquals(email, ApiHelper.getUserInfo(auth(second)).getEmail());
	}

	@Test
	public void accountErrorsCarryTheMessagesTheScreensBranchOn() {
		String email = fresh();
		register(email);
		// Messages are checked by fragment, "Email" or "6", not by full text, because the screens
		// branch on those fragments.
		PostResponseInfo taken = ApiHelper.register(params("email", email, "password", "secret1", "nick", "n"));
		assertNotEquals(4000, taken.getCode());
		assertTrue(taken.getMsg().contains("Email"));
		PostResponseInfo bad = ApiHelper.register(params("email", "no-at-sign", "password", "secret1", "nick", "n"));
		assertTrue(bad.getMsg().contains("Email"));
		PostResponseInfo shortPsd = ApiHelper.register(params("email", "x" + email, "password", "12345", "nick", "n"));
		assertNotEquals(4000, shortPsd.getCode());
		assertTrue(shortPsd.getMsg().contains("6"));

		// A wrong password and an unknown address must both give exactly "登录失败".
		assertEquals("登录失败", ApiHelper.login(params("email", email, "password", "wrong12")).getMsg());
		assertEquals("登录失败", ApiHelper.login(params("email", "nobody@mail.example", "password", "secret1")).getMsg());

		assertEquals(4000, ApiHelper.findPsd(params("email", email)).getCode());
		assertNotEquals(4000, ApiHelper.findPsd(params("email", "nobody@mail.example")).getCode());
	}

	@Test
	public void aFailedResetRequestIsAFailureNotACrash() {
		// HttpUtils answers null when the request fails.
		assertEquals(0, JsonParse.parseFindPsdInfo(null).getCode());
	}

	@Test
	public void wishlistAddListRemove() {
		PostResponseInfo s = register(fresh());
		// Takes the first brand, its first model and that model's first style, so the server must
		// hold at least one of each.
		int brandId = ApiHelper.getCarBrandInfo().get(0).getId();
		CarInfo car = ApiHelper.getCarInfo(params("brand_id", Integer.toString(brandId))).get(0);
		List<CarModelInfo> styles = ApiHelper.getCarModelInfo(params("car_id", Integer.toString(car.getId())));
		CarModelInfo style = styles.get(0);
		// The model's minSave must equal the first style's market price minus its duty-free price,
		// within 0.5 yuan.
		assertEquals(style.getMarketPrice() - style.getDutyFreePrice(), car.getMinSave(), 0.5f);

		String styleId = Integer.toString(style.getId());
		assertEquals(4000, ApiHelper.chooseCar(auth(s, "style_id", styleId)).getCode());
		List<UserCarInfo> list = ApiHelper.getUserCarInfo(auth(s));
		assertEquals(1, list.size());
		UserCarInfo mine = list.get(0);
		assertEquals(style.getId(), mine.getStyleId());
		assertEquals(car.getModelName(), mine.getModelName());
		assertEquals(style.getBrandName(), mine.getBrand_name());
		assertEquals(style.getDutyFreePrice(), mine.getDutyfreePrice(), 0f);

		// A session with the right uid but the token "stale" must be refused by both chooseCar and
		// deleteCar, and the favourite stays in place.
		PostResponseInfo badToken = new PostResponseInfo();
		badToken.setUid(s.getUid());
		badToken.setToken("stale");
		assertNotEquals(4000, ApiHelper.chooseCar(auth(badToken, "style_id", styleId)).getCode());
		assertFalse(ApiHelper.deleteCar(auth(badToken, "style_id", styleId)));

		// Removing with the real session empties the list again.
		assertTrue(ApiHelper.deleteCar(auth(s, "style_id", styleId)));
		assertTrue(ApiHelper.getUserCarInfo(auth(s)).isEmpty());
	}

	@Test
	public void applyThenApplyinfo() {
		PostResponseInfo s = register(fresh());
		// Only a change in the status text is checked, not its wording.
		String before = ApiHelper.getApplyStatus(auth(s));
		assertTrue(ApiHelper.onLineSubmit(auth(s, "name", "王五", "province_id", "11", "city_id", "1101",
				"mobile", "400-000-0000", "email", "user@mail.example")));
		assertNotEquals(before, ApiHelper.getApplyStatus(auth(s)));
		UserInfo info = ApiHelper.getUserInfo(auth(s));
		assertEquals("王五", info.getName());
		assertEquals(1101, info.getCityId());
		// onLineSubmit must return false when the token is not valid.
		assertFalse(ApiHelper.onLineSubmit(params("name", "王五", "uid", Integer.toString(s.getUid()), "token", "stale")));
	}
}
