/*
 * Shows the buy-car process page inside the first tab's activity group. Two buttons lay an example
 * image or a handbook image over the page, a text link opens the feedback page, and the back
 * button or back key returns to the home page. All navigation goes through the parent
 * FristTabGroup's launchActivity and backActivity, so when the parent is a different group those
 * taps do nothing. Each resume builds a fresh banner ad and starts analytics page tracking, and
 * onPause ends that tracking.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.umeng.analytics.MobclickAgent;

public class BuyCarProcessActivity extends Activity implements OnClickListener {
	private ImageView backBtn;
	private ImageView viewExampleBtn;
	private ImageView appDocBtn;
	private TextView question;
	private ImageView picImg;
	private RelativeLayout relative;
	private ImageView close;

	/**
	 * Replaced with a new instance on every onResume by showBannerAD.
	 */
	private com.qq.e.ads.AdView bannerAD;
	private RelativeLayout bannerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.buy_car_process);
		initView();
	}
	/**
	 * The overlay layer starts hidden, so only the page buttons show until an image is chosen;
	 * picImg and close are the two ways to hide it again.
	 */
	private void initView(){
		backBtn = (ImageView)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		viewExampleBtn = (ImageView)this.findViewById(R.id.viewExampleBtn);
		viewExampleBtn.setOnClickListener(this);
		appDocBtn = (ImageView)this.findViewById(R.id.appDocBtn);
		appDocBtn.setOnClickListener(this);
		question = (TextView)this.findViewById(R.id.question);
		question.setOnClickListener(this);
		
		picImg = (ImageView)this.findViewById(R.id.picImg);
		picImg.setOnClickListener(this);
		close = (ImageView)this.findViewById(R.id.close);
		relative = (RelativeLayout)this.findViewById(R.id.relative);
		relative.setVisibility(View.GONE);
		close.setOnClickListener(this);
		
		bannerContainer = (RelativeLayout) this
				.findViewById(R.id.bannercontainer_buycarprocess);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
			//点击反馈
			case R.id.question:
			// getParent is cast to ActivityGroup, so this activity is expected to run embedded in
			// a group; the instanceof check then limits launching to FristTabGroup.
			ActivityGroup group= (ActivityGroup)this.getParent();//获得当前Activity的父Activity
			Bundle bundle = new Bundle();
			// Tells the feedback page which screen opened it, under the key "activity".
			bundle.putString("activity", "BuyCarProcessActivity");
	        if(group instanceof FristTabGroup){
	        	((FristTabGroup)group).launchActivity("FeedBackActivity", FeedBackActivity.class,bundle);
	        }
			break;
			//点击返回按钮
			case R.id.backBtn:
				back();
			break;
			//点击查看范例
			case R.id.viewExampleBtn:
				// Both image buttons share one overlay and only swap its drawable before showing
				// it, so the button pressed last decides what appears.
				picImg.setImageResource(R.drawable.buy_car_process_example);
				relative.setVisibility(View.VISIBLE);
			break;
			//点击查看办税手册
			case R.id.appDocBtn:
				picImg.setImageResource(R.drawable.buy_car_process_doc);
				relative.setVisibility(View.VISIBLE);
			break;
			//点击图片背景
			case R.id.picImg:
			// Tapping the image itself or the close icon both hide the overlay.
			case R.id.close:
				relative.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Returns to HomeActivity through the tab group rather than finishing this activity.
	 */
	private void back(){
  		ActivityGroup group= (ActivityGroup)this.getParent();//获得当前Activity的父Activity
        if(group instanceof FristTabGroup){
        	((FristTabGroup)group).backActivity("HomeActivity", HomeActivity.class);
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back-key event is handled here; repeat events (repeat count above 0) and
		// all other keys fall through to the default handling, so holding back does not navigate
		// over and over.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
  			back();
  			flag = true;
  		} else {
  			flag = super.onKeyDown(keyCode, event);
  		}
		return flag;
	}
	@Override
	public void onResume() {
		super.onResume();
		// A new banner is built on every resume, not only the first.
		showBannerAD();
		MobclickAgent.onPageStart("buycarprocessactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("buycarprocessactivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Creates a banner view, attaches a listener that only logs ad events, puts the view into the
	 * container and then requests an ad.
	 */
	private void showBannerAD() {
		bannerAD = new com.qq.e.ads.AdView(this, AdSize.BANNER,
				"YOUR_APP_ID", "YOUR_POS_ID");
		bannerAD.setAdListener(new com.qq.e.ads.AdListener() {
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
		// Clearing the container first keeps repeated resumes from stacking banners.
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
}
