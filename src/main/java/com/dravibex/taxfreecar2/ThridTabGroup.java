/*
 * Shows one child screen at a time inside a tab. Each child activity is started through the local
 * activity manager under a string tag, and its window's decor view replaces whatever the container
 * layout held. Moving forward restarts the target and hides the host's bottom bar. Moving back
 * reuses the instance already registered under the tag and shows the bar again only for the
 * user-center tag. The host is the enclosing MainActivity, reached through getParent(), and
 * back-key presses go to whichever child is current.
 */
package com.dravibex.taxfreecar2;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * 第三个Tab
 * 包含：1.个人中心 2.登陆 3.注册 4.修改密码 5.找回密码 6.添加车系 7.我的车系 8.单品牌
 */
public class ThridTabGroup extends ActivityGroup {

	/**
	 * Tab的标签
	 */
	public static final String USER_CENTER_TAB = "UserCenterActivity";// 个人中心
	/**
	 * Each tag is passed as the id to launchActivity or backActivity; the local activity manager
	 * keys child instances by this string, so reusing a tag reaches the same instance.
	 */
	public static final String LOGIN_TAB = "UserLoginActivity";// 登陆
	public static final String REGISTER_TAB = "RegisterActivity";// 注册
	public static final String CHANGE_PSD_TAB = "ChangePsdActivity";// 修改密码
	public static final String FIND_PSD_TAB = "FindPsdActivity";// 找回密码
	public static final String MY_LOVE_CAR = "MyLoveCarActivity";// 我喜欢的车系
	public static final String QUALIFICATION_TAB = "QualificationActivity";// 资格
	public static final String ADD_CAR_TAB = "AddCarActivity";// 添加车系
	public static final String ONE_CAR_BRAND_TAB = "OneCarBrandActivity";
    public static final String TAX_FREE_CAR_TAB = "TaxFreeCarActivity";// 免税车
    public static final String USER_DATA_TAB = "UserDataActivity";// 个人资料
    public static final String FEED_BACK = "FeedBackActivity";// 意见反馈
    public static final String DETAIL_STYLE = "DetailStyleActivity";// 子车款

    /**
     * Starts as the tag of the child launched in onCreate. backActivity compares it by reference
     * with USER_CENTER_TAB, so callers pass the constant itself.
     */
    private String currentTab = USER_CENTER_TAB;// 当前Activity的标签

	private LinearLayout containerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_container);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		// The container holds only the current child's decor view.
		containerLayout.removeAllViews();

		Intent intent = new Intent(this, UserCenterActivity.class);
		// The user center is registered under USER_CENTER_TAB, so a later backActivity with that
		// tag finds this same instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(
				USER_CENTER_TAB, intent);
		View view = window.getDecorView();
		// The decor view is sized to fill the whole container.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		containerLayout.addView(view);
	}

	/**
	 * 前一个Activity跳转过来 前进
	 * 
	 * @param id
	 *            新Tab的标签
	 * @param target
	 * @param bundle
	 */
	public void launchActivity(String id, Class<?> target, Bundle bundle) {
		// The previous child's view is detached, but that activity stays registered in the local
		// activity manager under its own tag.
		containerLayout.removeAllViews();

		Intent intent = new Intent(this, target);
		// A null bundle starts the target with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 需要销毁同一个ID的Activity的之前的旧版本 立即启动新的Activity
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		containerLayout.addView(view);

		// Every forward move hides the host's bottom bar. The parent must be a MainActivity or the
		// cast throws.
		currentTab = id;
        MainActivity parent = (MainActivity) this.getParent();
        parent.hideBottom();
	}

	/**
	 * 回退
	 * 
	 * @param id
	 * @param target
	 */
	public void backActivity(String id, Class<?> target) {
		containerLayout.removeAllViews();

		Intent intent = new Intent(this, target);
		// With SINGLE_TOP, an instance already under id with the same class is reused rather than
		// recreated, so the returned-to screen keeps its state and its onCreate does not run
		// again.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		containerLayout.addView(view);

		currentTab = id;

		// This is a reference comparison: the bar comes back only when id is the USER_CENTER_TAB
		// constant itself, and other screens leave it hidden.
		if (currentTab == USER_CENTER_TAB) {
			MainActivity parent = (MainActivity) this.getParent();
			parent.showBottom();
		}
	}

	/**
	 * 回退，并切换到bundle中"tabTag"指定的选项卡
	 * 
	 * @param id
	 * @param target
	 * @param bundle
	 * 
	 */
	public void backActivity(String id, Class<?> target, Bundle bundle) {
		containerLayout.removeAllViews();
		Intent intent = new Intent(this, target);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		containerLayout.addView(view);

		// The host switches to the tab given by the bundle's "tabTag"; a bundle without that key
		// yields getInt's default of 0.
		if (bundle != null) {
			MainActivity parent = (MainActivity) this.getParent();
			parent.setCurrentTag(bundle.getInt("tabTag"));
		}

		currentTab = id;

		if (currentTab == USER_CENTER_TAB) {
			MainActivity parent = (MainActivity) this.getParent();
			parent.showBottom();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the current child so each screen decides where to go, and its result
		// becomes this group's result; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}
}
