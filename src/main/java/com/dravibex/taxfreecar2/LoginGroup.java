/*
 * Runs the login flow's pages as child activities in one container, starting with
 * UserLoginActivity under LOGIN_TAB. It mirrors FristTabGroup: launchActivity restarts a page
 * under its id with CLEAR_TOP, the backActivity overloads bring a page back with SINGLE_TOP, and
 * back presses go to the current child. Unlike that group it never touches a bottom bar, since
 * MainActivity starts it as a separate activity and then finishes itself.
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

public class LoginGroup extends ActivityGroup {
	public static final String LOGIN_TAB = "UserLoginActivity";
	public static final String REGISTER_TAB = "RegisterActivity";
	public static final String FIND_PSD_TAB = "FindPsdActivity";
	private LinearLayout containerLayout;
	/**
	 * Tracks the id of the page last placed in the container.
	 */
	private String currentTab = LOGIN_TAB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_container);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		containerLayout.removeAllViews();
		Intent intent = new Intent(LoginGroup.this, UserLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(LOGIN_TAB,
				intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
	}

	/**
	 * Precondition: onCreate has run, so containerLayout is set. A null bundle just starts the
	 * page without extras.
	 */
	public void launchActivity(final String id, Class<?> actClass, Bundle bundle) {
		containerLayout.removeAllViews();
		Intent intent = new Intent(LoginGroup.this, actClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		this.currentTab = id;
	}
	
	public void backActivity(final String id, Class<?> actClass) {
		containerLayout.removeAllViews();
		Intent intent = new Intent(LoginGroup.this, actClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		this.currentTab = id;
	}
	
	/**
	 * Forwards extras when present and, unlike FristTabGroup, reads nothing from the bundle, so
	 * null is accepted here.
	 */
	public void backActivity(final String id,
			Class<?> actClass, Bundle bundle) {
		containerLayout.removeAllViews();
		Intent intent = new Intent(LoginGroup.this, actClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		this.currentTab = id;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page on display handles back, and its return value decides whether the press is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
