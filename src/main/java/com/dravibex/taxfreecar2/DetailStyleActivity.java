/*
 * Shows one car model's web page inside a tabbed ActivityGroup, with a browser-style toolbar, a
 * share popup, a favourite toggle and a banner ad. onCreate reads the intent extras (url, model
 * name, UserCarInfo, favourite flag), builds the share text from the prices, then initView wires
 * the controls and loads the page. Favourites go to the server on a worker thread when
 * Constants.isLogined is set, otherwise to the local Database; either path sets
 * Constants.isUpdate2. Leaving the page hands control back to the hosting tab group, which picks
 * the previous screen from its own type and the "activity" extra.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.utils.ImageUtils;
import com.dravibex.utils.ShareSdkUtils;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DetailStyleActivity extends Activity implements View.OnClickListener{
	private WebView webView;
	private ImageView back, share, productBack, productForward, refresh, collection;
	/**
	 * Only a default; onCreate replaces it with the "url" extra before initView loads it.
	 */
	private String url = "http://car.bitauto.com/crosspolo/m111188/";
	/**
	 * Built at field initialisation with this activity as its context, before onCreate runs.
	 */
	Database database = new Database(this);
	private Bundle bundle = null;
	private View popupWindowView;
	private PopupWindow popupWindow;
	private ImageView qqBtn, chatBtn, sinaBtn, qqZoneBtn, friendsBtn, renrenBtn, cancelBtn;
	private TextView shelter;
	private Animation operatingAnim;
	/**分享的文字内容*/
	private String share_content;
	private Context context = this;
	private String share_title;
	private String carModelName;
	/**
	 * Starts from the "isCollection" extra and flips each time a confirm dialog's positive button
	 * is pressed.
	 */
	private boolean isCollection = false;
	private UserCarInfo info;
	 private AdView bannerAD;
	 private RelativeLayout bannerContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with the parent group as the context, because this activity is hosted inside an
		// ActivityGroup; the favourite dialogs also use getParent().
		View viewToLoad = LayoutInflater.from(DetailStyleActivity.this.getParent()).inflate(R.layout.detail_style, null);
		this.setContentView(viewToLoad);
		bundle = getIntent().getExtras();
		carModelName = bundle.getString("carModelName");
		url = bundle.getString("url");
		info = (UserCarInfo)bundle.getSerializable("usercarinfo");
		// The saving is the price difference in units of 10,000 plus marketPrice/117000; e.g.
		// market 117000 and duty-free 100000 give 17000/10000 + 1.0 = 2.7, shown as "2.70".
		share_title = "优惠" + format((info.getMarketPrice() - info.getDutyfreePrice()) / 10000F + info.getMarketPrice() / 117000F) + "万，留学回国购" + info.getModelName();

		share_content = share_title;
		isCollection = bundle.getBoolean("isCollection");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new AdView is made on every resume; showBannerAD clears the container first, so only
		// the latest banner is attached.
		showBannerAD();
		// A share popup left open when the user switched away is closed on return.
		if(popupWindow != null){
			if(popupWindow.isShowing()){
			popupWindow.dismiss();		
			}
		}	
		MobclickAgent.onPageStart("detailstyleactivity");	
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 保留小数点后两位
	 */
	public String format(float price_f) {
		String price_s;
		// The ".00" pattern prints no integer digit for values below 1, so 0.5 becomes ".50" and
		// the next step turns it into "0.50"; 2.7 becomes "2.70".
		DecimalFormat df = new DecimalFormat(".00");
		price_s = df.format(price_f);
		if (price_f < 1) {
			price_s = "0" + price_s;
		}
		return price_s;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("detailstyleactivity");	
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化所需要的控件
	 */
	private void initView() {
		back = (ImageView)findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		share = (ImageView)findViewById(R.id.share);
		ImageUtils.highlight(share);
		share.setOnClickListener(this);
		webView = (WebView)findViewById(R.id.webView);
		productBack = (ImageView)findViewById(R.id.productBack);
		productBack.setImageResource(R.drawable.product_back);
		productBack.setOnClickListener(this);
		productForward = (ImageView)findViewById(R.id.productForward);
		productForward.setImageResource(R.drawable.product_forward);
		productForward.setOnClickListener(this);
		refresh = (ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		collection = (ImageView)findViewById(R.id.collection);
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_detailstyle);
		if(bundle != null){
			if(bundle.getBoolean("isCollection") == true){
				collection.setImageResource(R.drawable.product_collection);
			}else{
				collection.setImageResource(R.drawable.product_non_collection);
			}
		}
		collection.setOnClickListener(this);
		// Settings and the WebViewClient are applied after loadUrl, on the same WebView instance.
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The back and forward icons switch to their "background" image only when the
				// WebView history allows that move, so they track the state after each page load.
				if(webView.canGoForward()){
					productForward.setImageResource(R.drawable.product_forward_background);
				}else{
					productForward.setImageResource(R.drawable.product_forward);
				}
				if(webView.canGoBack()){
					productBack.setImageResource(R.drawable.product_back_background);
				}else{
					productBack.setImageResource(R.drawable.product_back);
				}
				// Stops the spin that the refresh button started; operatingAnim stays null until
				// refresh has been pressed once.
				if (operatingAnim != null) {
					refresh.clearAnimation();
					}
			}
		});
		refresh = (ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			back();
			break;
		case R.id.share:
			
			// A fresh popup is built on each tap, and initPopupView must run before showAtLocation
			// because it sets cancelBtn, the view used as the anchor.
			popupWindowView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
			popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			initPopupView();
			popupWindow.showAtLocation(cancelBtn, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.productBack:
			if(webView.canGoBack()){
				webView.goBack();
			}
			break;
		case R.id.productForward:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.collection:
			collectionCar();
			break;
		case R.id.refresh:
			// The rotation runs until onPageFinished clears it after the reload completes.
			operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
			refresh.startAnimation(operatingAnim);
			}
			webView.reload();
		default:
			break;
		}		
	}
	
	/**
	 * 初始化分享窗口中的控件
	 */
	private void initPopupView(){
		ShareListener shareListener = new ShareListener();
		cancelBtn = (ImageView)popupWindowView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(shareListener);
		qqBtn = (ImageView)popupWindowView.findViewById(R.id.qqShareBtn);
		ImageUtils.highlight(qqBtn);
		qqBtn.setOnClickListener(shareListener);
		chatBtn = (ImageView)popupWindowView.findViewById(R.id.chatShareBtn);
		ImageUtils.highlight(chatBtn);
		chatBtn.setOnClickListener(shareListener);
		sinaBtn = (ImageView)popupWindowView.findViewById(R.id.sinaShareBtn);
		ImageUtils.highlight(sinaBtn);
		sinaBtn.setOnClickListener(shareListener);
		qqZoneBtn = (ImageView)popupWindowView.findViewById(R.id.qqZoneShareBtn);
		ImageUtils.highlight(qqZoneBtn);
		qqZoneBtn.setOnClickListener(shareListener);
		friendsBtn = (ImageView)popupWindowView.findViewById(R.id.FriendsShareBtn);
		ImageUtils.highlight(friendsBtn);
		friendsBtn.setOnClickListener(shareListener);
		renrenBtn = (ImageView)popupWindowView.findViewById(R.id.renrenShareBtn);
		ImageUtils.highlight(renrenBtn);
		renrenBtn.setOnClickListener(shareListener);
		shelter = (TextView)popupWindowView.findViewById(R.id.shelter);
		shelter.setOnClickListener(shareListener);
	}	
	
	/**
	 * Handles taps inside the share popup: each platform button passes the title and content built
	 * in onCreate to ShareSdkUtils; cancel and the shaded area only dismiss the popup.
	 */
	class ShareListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.qqShareBtn:
				ShareSdkUtils.qqShare(context, share_title, context.getString(R.string.site_ads), share_content);
				break;
			case R.id.chatShareBtn:
				ShareSdkUtils.wechatShare(DetailStyleActivity.this, share_title, share_content);
				break;
			case R.id.sinaShareBtn: 
				ShareSdkUtils.sinaShare(context, share_content);
				break;
			case R.id.qqZoneShareBtn:
				ShareSdkUtils.qqZoneShare(context, share_title, context.getString(R.string.site_ads), share_content, context.getString(R.string.site_name), context.getString(R.string.site_ads));
				break;
			case R.id.FriendsShareBtn: 
				ShareSdkUtils.friendsShare(DetailStyleActivity.this, share_title, share_content);
				break;
			case R.id.renrenShareBtn:
				ShareSdkUtils.renrenShare(context, share_title, context.getString(R.string.site_ads), context.getString(R.string.share_content));
				break;
			case R.id.cancelBtn:
			case R.id.shelter:
				if(popupWindow != null){
					if(popupWindow.isShowing()){
					popupWindow.dismiss();		
					}
				}								
				break;
			}
		}

	}
	
	/**
	 * 删除已经加入收藏的车型
	 */
	private void deleteCar(){

		// Bundle.getInt returns 0 when the "carId" extra is absent.
		int carId = bundle.getInt("carId");
		// When logged in, the entry is removed on the server from a worker thread, with uid and
		// token only if user info exists. Otherwise it is removed from the local database.
		if(Constants.isLogined){//已经登陆
			final Map<String, String> params = new HashMap<String, String>();
			PostResponseInfo info = Constants.userInfo;
			if(info != null){
				params.put("uid", Integer.toString(info.getUid()));
				params.put("token", info.getToken());
			}
			params.put("style_id",  Integer.toString(carId));
			new Thread(){
				@Override
				public void run() {
			ApiHelper.deleteCar(params);
				}
			}.start();
		}else{//没有登陆
			database.delete(Integer.toString(carId));		
		}		

		// Set right away in both branches, without waiting for the server request to finish.
		Constants.isUpdate2 = true;
	}
	
	/**
	 * 展示banner广告
	 */
	private void showBannerAD() {
		// The container is emptied before the new view is added, so repeated resumes do not stack
		// banners.
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID",
				"YOUR_AD_POSITION_ID");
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
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
	
	
	/**
	 * 收藏车型
	 */
	public void collectionCar(){
		// In both branches the icon and isCollection change only when the positive button is
		// pressed; "取消" just closes the dialog.
		if(isCollection){//如果已经收藏则取消收藏
			 AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());  
			  builder.setMessage("取消收藏该车辆");  
			  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteCar();
					collection.setImageResource(R.drawable.product_non_collection);
					isCollection = !isCollection;
					Toast.makeText(DetailStyleActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();			
				}
			}); 
			  builder.setNegativeButton("取消", null);
			  AlertDialog dialog = builder.create();
			  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			  dialog.show();
			
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());  
			  builder.setMessage("收藏车型\n" + bundle.getString("carName"));  
			  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The icon and flag change at once, while a logged-in request is still running
					// and may still fail.
					chooseCar();
					collection.setImageResource(R.drawable.product_collection);
					isCollection = !isCollection;
				}
			}); 
			  builder.setNegativeButton("取消", null);
			  AlertDialog dialog = builder.create();
			  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			  dialog.show();
		}
	}
	
	/**
	 * 选择车型
	 */
	private void chooseCar(){
		// When logged in, Constants.userInfo must be non-null, since it is dereferenced here. Code
		// 4000 counts as success. The server call runs on a worker thread, the toast on the UI thread.
		if(Constants.isLogined){//已经登陆
			final Map<String, String> params = new HashMap<String, String>();
			params.put("style_id",  Integer.toString(bundle.getInt("carId")));
			params.put("uid", Integer.toString(Constants.userInfo.getUid()));
			params.put("token", Constants.userInfo.getToken());
			new Thread(){
				@Override
				public void run() {
			// This local info shadows the UserCarInfo field; it holds the server reply, or null
			// when there is none.
			final PostResponseInfo info = ApiHelper.chooseCar(params);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
			if(info != null){
				if(info.getCode() == 4000){
					Toast.makeText(DetailStyleActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					Constants.isUpdate2 = true;
				}else{
					Toast.makeText(DetailStyleActivity.this, "添加失败", Toast.LENGTH_SHORT).show();			
				}
			}else{
				Toast.makeText(DetailStyleActivity.this, "添加失败2", Toast.LENGTH_SHORT).show();
			}			
						}
					});
				}
			}.start();
		}else{//没有登陆
			// Here info is the UserCarInfo read from the intent in onCreate.
			database.insert(info);			
			Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			Constants.isUpdate2 = true;
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first BACK event is handled: an open share popup is closed first, otherwise the
		// page leaves via back(). The event is consumed either way, and repeats and other keys go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if(popupWindow != null){
				if(popupWindow.isShowing()){
				popupWindow.dismiss();		
				}else{
					back();	
				}
			}else{
				back();	
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 返回上一步
	 */
	private void back(){
		// If the parent is none of the three tab groups, nothing happens.
		ActivityGroup activityGroup = (ActivityGroup) this.getParent();
		if (activityGroup instanceof ThridTabGroup) {
			// In the third tab, a non-null "activity" extra returns to AddCarActivity, otherwise
			// to MyLoveCarActivity.
			if(bundle.getString("activity") != null){
				((ThridTabGroup) activityGroup).backActivity("AddCarActivity", AddCarActivity.class);
			}else{
				((ThridTabGroup) activityGroup).backActivity("MyLoveCarActivity", MyLoveCarActivity.class);
			}
			
		} else if (activityGroup instanceof FristTabGroup) {
			((FristTabGroup) activityGroup).backActivity("AddCarActivity", AddCarActivity.class);
			
		} else if (activityGroup instanceof SecondTabGroup) {
			((SecondTabGroup) activityGroup).backActivity("AddCarActivity", AddCarActivity.class);
		}
	}
}
