/*
 * Shows a guide that steps through three images on taps and leaves for MainActivity when the
 * button is pressed, with MobclickAgent page timing in onResume and onPause. curPage indexes pages
 * and only ever grows, so the images never step back.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * 引导页：点击图片看下一页，点“进入”到首页
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	/**
	 * The array order is the order shown; adding a drawable here adds a page with no other change.
	 */
	private int[] pages = { R.drawable.navigation_page_1,
			R.drawable.navigation_page_2, R.drawable.navigation_page_3 };
	private int curPage = 0;
	private ImageView welcomeImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		welcomeImg = (ImageView) findViewById(R.id.welcome_img);
		// Starts at page 0. curPage is not saved, so a recreated activity starts over.
		welcomeImg.setImageResource(pages[curPage]);
		welcomeImg.setOnClickListener(this);
		findViewById(R.id.gotoMainBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_img:
			// 最后一页再点不变
			if (curPage < pages.length - 1) {
				curPage++;
				welcomeImg.setImageResource(pages[curPage]);
			}
			break;
		case R.id.gotoMainBtn:
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the guide from the back stack, so Back from MainActivity does not
			// return here.
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WelcomeActivity");
		MobclickAgent.onPause(this);
	}
}
