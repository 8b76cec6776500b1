/*
 * Hosts one child activity at a time inside its container layout, adding each child's decor view
 * through the LocalActivityManager under a string id. It starts on BuyCarActivity. launchActivity
 * swaps in another child and hides MainActivity's bottom bar, and the backActivity overloads swap
 * a child back, showing the bar again only when the id is the buy-car one. currentTab keeps the id
 * last shown, and back-key presses go to the current child.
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

public class SecondTabGroup extends  ActivityGroup{
	
	/**
	 * These strings are the LocalActivityManager ids. Starting an id again reuses or restarts that
	 * embedded activity, depending on the intent flags.
	 */
	public static final String BUY_CAR_TAB = "BuyCarActivity";
	public static final String TAX_FREE_CAR_TAB = "TaxFreeCarActivity";
	public static final String ONE_CAR_BRAND_TAB = "OneCarBrandActivity";
	public static final String LOGIN_TAB = "UserLoginActivity";
	public static final String REGISTER_TAB = "RegisterActivity";
	public static final String ADD_CAR_TAB = "AddCarActivity";
	public static final String FIND_PSD_TAB = "FindPsdActivity";
	private String currentTab = BUY_CAR_TAB;
	private LinearLayout containerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_container);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		// The container is cleared before every add so that it holds exactly one child view.
		containerLayout.removeAllViews();
		Intent intent = new Intent(this, BuyCarActivity.class);
		// With SINGLE_TOP, restarting the same id and class hands the intent to the existing child
		// instead of building a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(BUY_CAR_TAB, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
	}
	
	
	public  void launchActivity(String className,Class<?> cls,Bundle bundle) {
		containerLayout.removeAllViews();
		Intent intent = new Intent(this, cls);
		if (bundle!=null) {
			intent.putExtras(bundle);
		}
		// CLEAR_TOP makes the manager destroy any child under this id and create a new one, so a
		// launched screen always starts fresh with the new extras.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(className, intent);
		View view = window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		currentTab = className;
		// This requires the group's parent to be MainActivity; any other parent makes the cast
		// throw.
		MainActivity parent = (MainActivity) this.getParent();
	    parent.hideBottom();
	}
	public void backActivity(String className,Class<?> cls) {  
		containerLayout.removeAllViews();
		Intent i = new Intent(this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window=getLocalActivityManager().startActivity(className,i);
		View view=window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		currentTab = className;
		// The check compares references. It is true for the constant and for the equal literal
		// "BuyCarActivity", since literals are interned, so the bottom bar comes back only when
		// returning to the buy-car screen.
		if (currentTab==BUY_CAR_TAB) {
			MainActivity parent = (MainActivity) this.getParent();
			parent.showBottom();
		}
	}  
	/**
	 * Works like the two-argument version, but also passes the extras on and tells MainActivity
	 * which tab to select from "tabTag". getInt gives 0 when that key is missing.
	 */
	public void backActivity(String className,Class<?> cls,Bundle bundle) {  
		containerLayout.removeAllViews();
		Intent i = new Intent(this, cls);
		if(bundle!=null){
			i.putExtras(bundle);
		}
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window=getLocalActivityManager().startActivity(className,i);
		View view=window.getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		containerLayout.addView(view);
		MainActivity parent = (MainActivity) this.getParent();
		if (bundle != null) {
			int tabTag = bundle.getInt("tabTag");
			parent.setCurrentTag(tabTag);
		}
		currentTab = className;
		if (currentTab==BUY_CAR_TAB) {
			parent.showBottom();
		}
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the current child, whose own onKeyDown, as in RegisterActivity and
		// TaxFreeCarActivity, decides where to return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return getCurrentActivity().onKeyDown(keyCode, event);
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
