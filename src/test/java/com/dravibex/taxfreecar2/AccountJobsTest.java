/*
 * Drives the account screens through MainActivity's tabs under Robolectric, with AppDriver helpers
 * to start screens, follow started activities, wait for background answers and read dialog texts.
 * The tests cover login, registration, password reset and change, logging out, logging in again at
 * start, a session ended by a login elsewhere, and a restored buy-car tab. After each, they
 * compare Constants, the "userInfo" preferences and the Database. The login and registration tests
 * also check that no request ran on the main thread.
 */
package com.dravibex.taxfreecar2;

import static com.dravibex.taxfreecar2.AppDriver.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account jobs, from MainActivity's tabs through LoginGroup / ThridTabGroup. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Opens the same "userInfo" preferences the app stores its session in, so the assertions read
	 * what the app wrote.
	 */
	private final SharedPreferences session = RuntimeEnvironment.getApplication()
			.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		// AppDriver.reset runs before every test. The restore test calls it again mid-test, after
		// which no login is in memory.
		AppDriver.reset();
	}

	@Test
	public void login() throws Exception {
		String email = AppDriver.newEmail();
		// The account is created directly through ApiHelper, so only the login screen is under
		// test.
		ApiHelper.register(params("email", email, "password", "secret1", "nick", "n"));
		MainActivity main = AppDriver.startMain();
		// A guest tapping the messages tab ends up in LoginGroup.
		main.findViewById(R.id.msgTab).performClick();
		assertTrue(AppDriver.follow(main) instanceof LoginGroup);
		// A new MainActivity is needed, because a guest tap on a tab finishes the current one, as
		// the next assertion shows for the buy-car tab.
		main = AppDriver.startMain();
		main.findViewById(R.id.buyCarTab).performClick();
		assertTrue(main.isFinishing());
		Activity page = ((LoginGroup) AppDriver.follow(main)).getCurrentActivity();
		// Requests made on the main thread from here on are recorded, and the list must still be
		// empty after both submits.
		List<URI> onMainThread = AppDriver.watchMainThreadRequests();
		submit(page, R.id.userLoginBtn, R.id.userEmail, email, R.id.userPsd, "wrong1");
		// The wrong-password message comes from the server's reply on background work, so the test
		// waits for it instead of reading it at once.
		AppDriver.waitFor(() -> "密码输入错误，请确认后重新输入".equals(dialogMessage()));
		submit(page, R.id.userLoginBtn, R.id.userEmail, email, R.id.userPsd, "secret1");
		AppDriver.waitFor(() -> Constants.isLogined);
		assertTrue(onMainThread.toString(), onMainThread.isEmpty());
		assertTrue(AppDriver.follow(page) instanceof MainActivity);
		assertTrue(Constants.isLogined);
		// The typed password is kept on the in-memory session, while token, email and uid go to
		// preferences.
		assertEquals("secret1", Constants.userInfo.getPsd());
		assertEquals(Constants.userInfo.getToken(), session.getString("token", null));
		assertEquals(email, session.getString("email", null));
		assertEquals(Constants.userInfo.getUid(), session.getInt("uid", 0));
	}

	@Test
	public void loginFormReminders() throws Exception {
		Activity page = loginPage();
		submit(page, R.id.userLoginBtn, R.id.userEmail, "", R.id.userPsd, "secret1");
		assertEquals("请您输入邮箱地址", dialogMessage());
		submit(page, R.id.userLoginBtn, R.id.userEmail, "a@b", R.id.userPsd, "secret1");
		assertEquals("邮箱地址无效，请填写您注册时使用的邮箱地址", dialogMessage());
		submit(page, R.id.userLoginBtn, R.id.userEmail, "a@b.example", R.id.userPsd, "");
		assertEquals("请您输入密码", dialogMessage());
		assertFalse(Constants.isLogined);
	}

	@Test
	public void register() throws Exception {
		// The login page's parent is its LoginGroup, which swaps pages inside itself.
		LoginGroup group = (LoginGroup) loginPage().getParent();
		group.getCurrentActivity().findViewById(R.id.registerUserBtn).performClick();
		Activity page = group.getCurrentActivity();
		assertTrue(page instanceof RegisterActivity);
		String email = AppDriver.newEmail();
		List<URI> onMainThread = AppDriver.watchMainThreadRequests();
		submit(page, R.id.sumbit, R.id.registerMail, email, R.id.registerNickName, "nick", R.id.registerPsd, "secret1");
		AppDriver.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(onMainThread.toString(), onMainThread.isEmpty());
		assertTrue(AppDriver.follow(page) instanceof MainActivity);
		assertTrue(Constants.isLogined);
		assertEquals(Constants.userInfo.getToken(), session.getString("token", null));
		// Registration also stores the password in preferences, where the login test checks it on
		// Constants instead.
		assertEquals("secret1", session.getString("psd", null));
		// Resubmitting the now-taken address must show the invalid-address text, and a 5-character
		// password the length text. Both come from server replies, hence waitFor.
		submit(page, R.id.sumbit, R.id.registerMail, email, R.id.registerNickName, "nick", R.id.registerPsd, "secret1");
		AppDriver.waitFor(() -> "邮箱地址无效，请正确输入您的邮箱地址".equals(dialogMessage()));
		submit(page, R.id.sumbit, R.id.registerMail, AppDriver.newEmail(), R.id.registerNickName, "nick", R.id.registerPsd, "12345");
		AppDriver.waitFor(() -> "密码过短（最短为6个字符）".equals(dialogMessage()));
	}

	@Test
	public void registerFormReminders() throws Exception {
		LoginGroup group = (LoginGroup) loginPage().getParent();
		// RegisterActivity is opened directly through launchActivity under REGISTER_TAB instead of
		// by tapping the button.
		group.launchActivity(LoginGroup.REGISTER_TAB, RegisterActivity.class, null);
		Activity page = group.getCurrentActivity();
		submit(page, R.id.sumbit, R.id.registerMail, "", R.id.registerNickName, "n", R.id.registerPsd, "secret1");
		assertEquals("请您输入邮箱地址", dialogMessage());
		// An address without '@' is refused with the register screen's wording, which differs from
		// the login screen's.
		submit(page, R.id.sumbit, R.id.registerMail, "a.example", R.id.registerNickName, "n", R.id.registerPsd, "secret1");
		assertEquals("邮箱地址无效，请正确填写您的邮箱地址", dialogMessage());
		// A nickname of one space counts as empty.
		submit(page, R.id.sumbit, R.id.registerMail, "a@b.example", R.id.registerNickName, " ", R.id.registerPsd, "secret1");
		assertEquals("请您输入昵称", dialogMessage());
		submit(page, R.id.sumbit, R.id.registerMail, "a@b.example", R.id.registerNickName, "n", R.id.registerPsd, "");
		assertEquals("请您输入密码", dialogMessage());
	}

	@Test
	public void findPassword() throws Exception {
		String email = AppDriver.newEmail();
		ApiHelper.register(params("email", email, "password", "secret1", "nick", "n"));
		LoginGroup group = (LoginGroup) loginPage().getParent();
		group.getCurrentActivity().findViewById(R.id.findPsdBtn).performClick();
		Activity page = group.getCurrentActivity();
		assertTrue(page instanceof FindPsdActivity);
		// Empty and malformed addresses are refused with local texts. The registered address and
		// an unknown one then get the server's two answers.
		submit(page, R.id.sumbit, R.id.registerMail, "");
		assertEquals("没有填写邮箱地址", dialogMessage());
		submit(page, R.id.sumbit, R.id.registerMail, "a@");
		assertEquals("邮箱地址不符合规范", dialogMessage());
		submit(page, R.id.sumbit, R.id.registerMail, email);
		assertEquals("我们已经将验证邮件发往您的邮箱地址，请稍后检查您的邮箱。", dialogMessage());
		submit(page, R.id.sumbit, R.id.registerMail, "nobody@mail.example");
		assertEquals("该邮箱尚未注册", dialogMessage());
		// Back returns to UserLoginActivity within the same LoginGroup.
		page.findViewById(R.id.backBtn).performClick();
		assertTrue(group.getCurrentActivity() instanceof UserLoginActivity);
	}

	@Test
	public void changePassword() throws Exception {
		String email = AppDriver.newEmail();
		MainActivity main = userCentre(email);
		AppDriver.page(main).findViewById(R.id.changePsd).performClick();
		Activity page = AppDriver.page(main);
		assertTrue(page instanceof ChangePsdActivity);
		// Rows of four: old password, new password, repeated new password, expected text. They
		// cover a wrong old password, a mismatch, an unchanged password and one under six
		// characters.
		String[] cases = { "wrong1", "secret2", "secret2", "原密码输入错误",
				"secret1", "secret2", "secret3", "两次输入密码不一致",
				"secret1", "secret1", "secret1", "新密码与原密码一致，请输入新的密码",
				"secret1", "12345", "12345", "请输入六位数以上的新密码" };
		// Stepping by 4 keeps each row's fields together; for example i = 4 submits secret1,
		// secret2, secret3 and expects the mismatch text.
		for (int i = 0; i < cases.length; i += 4) {
			submit(page, R.id.sumbit, R.id.initialPsd, cases[i], R.id.newPsd, cases[i + 1], R.id.newPsd2, cases[i + 2]);
			assertEquals(cases[i + 3], dialogMessage());
		}
		submit(page, R.id.sumbit, R.id.initialPsd, "secret1", R.id.newPsd, "secret2", R.id.newPsd2, "secret2");
		assertEquals("修改密码成功", dialogMessage());
		// Confirming the success dialog returns to UserCenterActivity. The new password is then in
		// preferences and works for a fresh login.
		AppDriver.confirm();
		assertTrue(AppDriver.page(main) instanceof UserCenterActivity);
		assertEquals("secret2", session.getString("psd", null));
		assertEquals(4000, ApiHelper.login(params("email", email, "password", "secret2")).getCode());
	}

	@Test
	public void logOut() throws Exception {
		// A favourite is stored in Database first, so the test can see that logging out clears it.
		UserCarInfo car = new UserCarInfo();
		car.setModelName("奥迪A4L");
		new Database(RuntimeEnvironment.getApplication()).insert(car);
		MainActivity main = userCentre(AppDriver.newEmail());
		AppDriver.page(main).findViewById(R.id.exit).performClick();
		assertEquals("你确定退出当前账户", dialogMessage());
		AppDriver.confirm();
		assertFalse(Constants.isLogined);
		assertEquals(null, Constants.userInfo);
		// Logging out writes uid 0 and an empty token rather than removing the keys; the default
		// of -1 shows that uid was written.
		assertEquals(0, session.getInt("uid", -1));
		assertEquals("", session.getString("token", null));
		assertTrue(new Database(RuntimeEnvironment.getApplication()).queryAll().isEmpty());
		// After logging out the page moves on to MainActivity, whose user-centre tab then shows
		// login and hides exit.
		main = (MainActivity) AppDriver.follow(AppDriver.page(main));
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		assertEquals(View.VISIBLE, AppDriver.page(main).findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, AppDriver.page(main).findViewById(R.id.exit).getVisibility());
	}

	@Test
	public void logInAgainAtStart() throws Exception {
		String email = AppDriver.newEmail();
		ApiHelper.register(params("email", email, "password", "secret1", "nick", "n"));
		// Sets firstOpen to "true" in "config" and saves a session whose uid 7 and token "old" the
		// server does not know, alongside the real email and password.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("firstOpen", "true").commit();
		session.edit().putString("email", email).putString("psd", "secret1").putInt("uid", 7)
				.putString("token", "old").commit();
		// During setup StartAppActivity must log in again from the saved email and password,
		// leaving a token the server accepts.
		Activity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
		assertTrue(Constants.isLogined);
		String token = session.getString("token", null);
		assertEquals(Constants.userInfo.getToken(), token);
		assertEquals(email, ApiHelper.getUserInfo(params("uid", "" + session.getInt("uid", 0), "token", token)).getEmail());
		// Idling the main looper for three seconds lets the start screen's delayed move to
		// MainActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(AppDriver.follow(start) instanceof MainActivity);
	}

	@Test
	public void loggedInElsewhere() throws Exception {
		String email = AppDriver.newEmail();
		// loginAs gives the app a session, and the direct login right after issues a newer token,
		// which ends the app's session.
		AppDriver.loginAs(email, "secret1");
		ApiHelper.login(params("email", email, "password", "secret1"));
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		// Both the user-centre and buy-car tabs must show this text and, once it is confirmed,
		// move to LoginGroup.
		assertEquals("您已在其他设备上登录，要在这台设置上继续使用请重新登录！", dialogMessage());
		AppDriver.confirm();
		assertTrue(AppDriver.follow(main) instanceof LoginGroup);
		main = AppDriver.startMain();
		main.findViewById(R.id.buyCarTab).performClick();
		AppDriver.waitLoaded();
		assertEquals("您已在其他设备上登录，要在这台设置上继续使用请重新登录！", dialogMessage());
		AppDriver.confirm();
		assertTrue(AppDriver.follow(main) instanceof LoginGroup);
	}

	@Test
	public void buyCarTabRestoredWithoutALoginShowsTheLoginPageInTheTab() throws Exception {
		String email = AppDriver.newEmail();
		AppDriver.loginAs(email, "secret1");
		// Opening the buy-car tab while logged in sets up the tab that the saved state will
		// reselect.
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
		before.get().findViewById(R.id.buyCarTab).performClick();
		AppDriver.waitLoaded();
		// The process ends on the buy-car tab; Android restores that tab, with no login in memory.
		Bundle state = new Bundle();
		before.saveInstanceState(state);
		// reset drops the in-memory login, while the saved Bundle still selects the buy-car tab.
		AppDriver.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		SecondTabGroup tab = (SecondTabGroup) main.getCurrentActivity();
		// Here the tab is a SecondTabGroup that holds the login page under LOGIN_TAB, not a
		// separate LoginGroup, and the page must be visible.
		Activity page = tab.getLocalActivityManager().getActivity(SecondTabGroup.LOGIN_TAB);
		assertTrue(page.getWindow().getDecorView().isShown());
		page.findViewById(R.id.registerUserBtn).performClick();
		assertTrue(tab.getCurrentActivity() instanceof RegisterActivity);
		tab.getCurrentActivity().findViewById(R.id.backBtn).performClick();
		// Back from registration returns the very same login page instance, not a new one.
		assertSame(page, tab.getCurrentActivity());
		submit(page, R.id.userLoginBtn, R.id.userEmail, email, R.id.userPsd, "secret1");
		AppDriver.waitFor(() -> Constants.isLogined);
		assertTrue(AppDriver.follow(page) instanceof MainActivity);
	}

	/** The login page that the buy-car tab opens for a guest. */
	private static Activity loginPage() throws Exception {
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.buyCarTab).performClick();
		return ((LoginGroup) AppDriver.follow(main)).getCurrentActivity();
	}

	/** Logs in with a new account at start and shows the user-centre tab, loaded. */
	static MainActivity userCentre(String email) throws Exception {
		AppDriver.loginAs(email, "secret1");
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.userCenterTab).performClick();
		AppDriver.waitLoaded();
		return main;
	}

	/** Fills the fields (id, text pairs) and taps the button. */
	private static void submit(Activity page, int button, Object... fields) {
		// fields alternates Integer view ids and String texts; each EditText's text is replaced
		// before the button is tapped.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) page.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		page.findViewById(button).performClick();
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments pair as key then value; an odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}
}
