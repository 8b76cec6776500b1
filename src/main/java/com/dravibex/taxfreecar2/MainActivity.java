/*
 * Hosts the app's four main tabs in a TabHost and drives them from a custom bottom bar of
 * LinearLayouts rather than the host's own indicators. The tab contents are FristTabGroup,
 * SecondTabGroup, ThridTabGroup and MsgActivity. Taps and programmatic switches through
 * setCurrentTag reset all four icons and then mark the chosen one pressed, with curTabId holding
 * the selected bar view id. The buy-car and message tabs require Constants.isLogined; without it
 * LoginGroup is opened and this activity finishes. Child groups call hideBottom and showBottom to
 * toggle the bar.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.dravibex.model.Constants;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener {

	public static String TAB_TAG_HOME = "home";
	public static String TAB_TAG_BUY_CAR = "buycar";
	public static String TAB_TAG_USER_CENTER = "usercenter";
	public static String TAB_TAG_MSG = "msg";
	private InputMethodManager imm;

	private LinearLayout homeTab, buyCarTab, userCenterTab, msgTab,homeBottom;
	private ImageView homeImg, buyCarImg, userCenterImg, msgImg;
	private TabHost tabHost;
	private Animation left_out, left_in, right_out, right_in;
	/**
	 * View id of the selected tab; onClick also compares it numerically to pick the slide
	 * direction.
	 */
	private int curTabId = R.id.homeTab;
	/**
	 * Pressed icons in tab order; only index 0 is read, to mark home as selected after onCreate.
	 */
	private int[] pressedTabImg = { R.drawable.home_pressed,
			R.drawable.buy_car_pressed, R.drawable.user_canter_pressed,
			R.drawable.msg_pressed };
	public long mTime;
	private SharedPreferences sharedPreferences = null;
	/**
	 * Guards hideBottom and showBottom so that repeated calls leave the bar's visibility
	 * unchanged.
	 */
	private boolean isBottomShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		initView();
		initAnimation();
		tabHost = getTabHost();
		// Tabs are added as home, buy car, user centre, messages; these tags are the keys later
		// given to setCurrentTabByTag.
		tabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.home_tab,
				R.drawable.ic_launcher, new Intent(this, FristTabGroup.class)));
		tabHost.addTab(buildTabSpec(TAB_TAG_BUY_CAR, R.string.buy_car_tab,
				R.drawable.ic_launcher, new Intent(this, SecondTabGroup.class)));
		tabHost.addTab(buildTabSpec(TAB_TAG_USER_CENTER,
				R.string.user_center_tab, R.drawable.ic_launcher, new Intent(
						this, ThridTabGroup.class)));
		tabHost.addTab(buildTabSpec(TAB_TAG_MSG, R.string.message_tab,
				R.drawable.ic_launcher, new Intent(this, MsgActivity.class)));
		homeImg.setImageResource(pressedTabImg[0]);
	}

	private void initView() {
		homeTab = (LinearLayout) findViewById(R.id.homeTab);
		homeTab.setOnClickListener(this);
		buyCarTab = (LinearLayout) findViewById(R.id.buyCarTab);
		buyCarTab.setOnClickListener(this);
		userCenterTab = (LinearLayout) findViewById(R.id.userCenterTab);
		userCenterTab.setOnClickListener(this);
		msgTab = (LinearLayout) findViewById(R.id.msgTab);
		msgTab.setOnClickListener(this);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		buyCarImg = (ImageView) findViewById(R.id.buyCarImg);
		userCenterImg = (ImageView) findViewById(R.id.userCenterImg);
		msgImg = (ImageView) findViewById(R.id.msgImg);
		homeBottom = (LinearLayout) findViewById(R.id.homeBottom);
	}

	private void initAnimation() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	/**
	 * Must run after tabHost is assigned in onCreate, since it asks the host for a new spec.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	/**
	 * Selects a tab by bar view id without animation. Icons are reset before the switch, so a
	 * blocked login check or an unknown id leaves every icon unpressed; for example, tagSign 0
	 * only clears them. curTabId is updated even when the switch is refused.
	 */
	public void setCurrentTag(int tagSign) {
		curTabId = tagSign;
		homeImg.setImageResource(R.drawable.home);
		buyCarImg.setImageResource(R.drawable.buy_car);
		userCenterImg.setImageResource(R.drawable.user_center);
		msgImg.setImageResource(R.drawable.msg);
		switch (curTabId) {
		case R.id.homeTab:
			tabHost.setCurrentTabByTag(TAB_TAG_HOME);
			homeImg.setImageResource(R.drawable.home_pressed);
			break;
		case R.id.buyCarTab:
			// When not logged in, checkLogin has already opened LoginGroup and finished this
			// activity, so nothing more is done.
			if (checkLogin()) {
				return;
			}
			tabHost.setCurrentTabByTag(TAB_TAG_BUY_CAR);
			buyCarImg.setImageResource(R.drawable.buy_car_pressed);
			break;
		case R.id.userCenterTab:
			tabHost.setCurrentTabByTag(TAB_TAG_USER_CENTER);
			userCenterImg.setImageResource(R.drawable.user_canter_pressed);
			break;
		case R.id.msgTab:
			if (checkLogin()) {
				return;
			}
			tabHost.setCurrentTabByTag(TAB_TAG_MSG);
			msgImg.setImageResource(R.drawable.msg_pressed);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 切换到“我的关注车”页面
	 */
	public void launchMyLoveCar() {
		//首页选项卡回到首页
		Activity currentActivity = getCurrentActivity();		
		// If the home tab is showing, its group first returns to HomeActivity, which also shows
		// the bottom bar again; the bar state is then set to user centre and that tab selected. If
		// user centre is already showing, its group opens the page directly and nothing else
		// changes.
		if (currentActivity instanceof FristTabGroup) {
			FristTabGroup group = (FristTabGroup) currentActivity;
			group.backActivity(FristTabGroup.HOME_TAB, HomeActivity.class);
		} else if (currentActivity instanceof ThridTabGroup) {
			ThridTabGroup group = (ThridTabGroup) currentActivity;
			group.launchActivity("MyLoveCarActivity", MyLoveCarActivity.class, null);
			return;
		}
		curTabId = R.id.userCenterTab;
		homeImg.setImageResource(R.drawable.home);
		buyCarImg.setImageResource(R.drawable.buy_car);
		userCenterImg.setImageResource(R.drawable.user_center);
		msgImg.setImageResource(R.drawable.msg);
		// After this switch, getCurrentActivity returns the user-centre tab's activity, which the
		// final step casts to ThridTabGroup.
		tabHost.setCurrentTabByTag(TAB_TAG_USER_CENTER);
		userCenterImg.setImageResource(R.drawable.user_canter_pressed);
		//跳转到“我的关注”
		((ThridTabGroup) getCurrentActivity()).launchActivity("MyLoveCarActivity", MyLoveCarActivity.class, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void closeInput() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(homeBottom.getWindowToken(),
					0);
		}
	}

	@Override
	public void onClick(View v) {
		closeInput();
		// A tap on the tab that is already selected does nothing.
		if (curTabId != v.getId()) {
			homeImg.setImageResource(R.drawable.home);
			buyCarImg.setImageResource(R.drawable.buy_car);
			userCenterImg.setImageResource(R.drawable.user_center);
			msgImg.setImageResource(R.drawable.msg);
			// 判断点击的是不是左边的
			boolean isLeft = false;
			// Direction comes from the numeric resource ids: a target id greater than curTabId
			// counts as left, so the old view plays left_out and the new one right_in.
			if (curTabId < v.getId()) {
				isLeft = true;
			}
			switch (v.getId()) {
			case R.id.homeTab:
				if (isLeft) {
					tabHost.getCurrentView().startAnimation(left_out);
				} else {
					tabHost.getCurrentView().startAnimation(right_out);
				}
				tabHost.setCurrentTabByTag(TAB_TAG_HOME);
				homeImg.setImageResource(R.drawable.home_pressed);
				break;
			case R.id.buyCarTab:
				if (checkLogin()) {
					return;
				}
				if (isLeft) {
					tabHost.getCurrentView().startAnimation(left_out);
				} else {
					tabHost.getCurrentView().startAnimation(right_out);
				}
				tabHost.setCurrentTabByTag(TAB_TAG_BUY_CAR);
				buyCarImg.setImageResource(R.drawable.buy_car_pressed);
				break;
			case R.id.userCenterTab:
				if (isLeft) {
					tabHost.getCurrentView().startAnimation(left_out);
				} else {
					tabHost.getCurrentView().startAnimation(right_out);
				}
				tabHost.setCurrentTabByTag(TAB_TAG_USER_CENTER);
				userCenterImg.setImageResource(R.drawable.user_canter_pressed);
				break;
			case R.id.msgTab:
				if (checkLogin()) {
					return;
				}
				if (isLeft) {
					tabHost.getCurrentView().startAnimation(left_out);
				} else {
					tabHost.getCurrentView().startAnimation(right_out);
				}
				tabHost.setCurrentTabByTag(TAB_TAG_MSG);
				msgImg.setImageResource(R.drawable.msg_pressed);
				break;
			default:
				break;
			}
			// This runs after the switch, so getCurrentView now returns the new tab's view and the
			// entry animation plays on it.
			if (isLeft) {
				tabHost.getCurrentView().startAnimation(right_in);
			} else {
				tabHost.getCurrentView().startAnimation(left_in);
			}
			curTabId = v.getId();
		}
	}

	public void hideBottom() {
		if (isBottomShowing) {
			homeBottom.setVisibility(View.GONE);
			isBottomShowing = !isBottomShowing;
		}
	}

	public void showBottom() {
		if (!isBottomShowing) {
			homeBottom.setVisibility(View.VISIBLE);
			isBottomShowing = !isBottomShowing;
		}
	}

	/**
	 * Returns true when not logged in, after starting LoginGroup and finishing this activity;
	 * callers must return at once.
	 */
	private boolean checkLogin() {
		if (!Constants.isLogined) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginGroup.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without reaching super, so the default back handling
		// never runs for it; repeats fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}
	
}
