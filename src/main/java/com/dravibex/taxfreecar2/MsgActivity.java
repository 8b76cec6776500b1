/*
 * Shows the messages tab inside MainActivity. onCreate inflates the layout and finds the banner
 * container. Each onResume builds a fresh banner ad into that container and starts MobclickAgent
 * page timing, which onPause ends. Back is caught and switches the parent to the home tab instead
 * of finishing this page.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息（第四个选项卡）。没有消息来源，所以不显示消息。
 */
public class MsgActivity extends Activity {

	/**
	 * Replaced by a new AdView on every resume; only the newest stays in the container.
	 */
	private AdView bannerAD;// 广告
	private RelativeLayout bannerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg);
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		showBannerAD();
		// Page start in onResume and page end in onPause use the same name, so each visit is
		// recorded as one matching span.
		MobclickAgent.onPageStart("MsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MsgActivity");
		MobclickAgent.onPause(this);
	}

	private void showBannerAD() {
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_APP_ID", "YOUR_POS_ID");
		// The listener only logs each ad event; no callback changes the screen.
		bannerAD.setAdListener(new AdListener() {

			@Override
			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			@Override
			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			@Override
			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			@Override
			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}

			@Override
			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}
		});
		// 每次只留一个广告条
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down of a press and ignores
		// auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 本页直接在MainActivity的选项卡里，返回键切回首页
			MainActivity activity = (MainActivity) getParent();
			activity.setCurrentTag(R.id.homeTab);
			// Returning true consumes the key, so this page is not finished.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
