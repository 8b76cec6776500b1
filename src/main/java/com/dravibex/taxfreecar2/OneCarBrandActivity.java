/*
 * Lists the car models of one brand. brand_id, img_path and car_brand are read from the intent
 * extras. A worker thread fetches the CarInfo list through ApiHelper.getCarInfo, then posts to a
 * UI-thread handler that dismisses the progress dialog and installs ListAdapter; isLoaded lets
 * onResume install it again later. Tapping a row launches AddCarActivity, and back returns to
 * TaxFreeCarActivity, both through whichever of the First, Second or Third tab groups hosts this
 * activity. Rows show saving and price ranges divided by 10000 and suffixed 万, with car images
 * cached in ImageRes.carMap.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.domain.CarInfo;
import com.dravibex.domain.ImageRes;
import com.dravibex.model.ApiHelper;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneCarBrandActivity extends Activity {
	private AdView bannerAD;
	private RelativeLayout bannerContainer;
	private TextView carBrandTv;
	private ImageView backBtn,carBrandImg;
	/**
	 * Read from the system property taxcar.site, falling back to the given default. It is prefixed
	 * to each CarInfo image URL.
	 */
	public static final String SITE_PATH = System.getProperty("taxcar.site", "http://www.carsite.example");
	private ProgressDialog progressDialog;
	private Bundle bundle;
	private ListView lv;
	private List<CarInfo> infos;
	private Handler handler;
	/**
	 * Set only in the UI handler after the first adapter is installed. onResume uses it to avoid
	 * building an adapter before infos arrives.
	 */
	private boolean isLoaded=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_car_brand);
		// Without extras, bundle stays null. initView and the loading thread both read brand_id,
		// img_path and car_brand from it, so the caller must supply them.
		if(this.getIntent().getExtras()!=null){
			bundle=this.getIntent().getExtras();
		}
		initView();
		// The dialog is attached to the parent activity. It can be cancelled by back or by an
		// outside touch, but cancelling does not stop the loading thread.
		progressDialog=ProgressDialog.show(OneCarBrandActivity.this.getParent(),null,"加载中...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread. It
		// ignores the message contents and reads infos, which the worker assigns before sending
		// the message.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				lv.setAdapter(new ListAdapter(infos));
				isLoaded=true;
			}
		};
		new Thread(){
			@Override
			public void run() {
				super.run();
				Map<String,String> params=new HashMap<String, String>();
				// The int extra is sent as a decimal string, so brand_id 12 becomes "12".
				params.put("brand_id",Integer.toString(bundle.getInt("brand_id")));
				infos=ApiHelper.getCarInfo(params);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showBannerAD();
		// Once the list has been loaded, every later resume gives the list a fresh adapter over
		// the same infos. Before that, the handler installs the first adapter.
		if(isLoaded){
			lv.setAdapter(new ListAdapter(infos));
		}
		MobclickAgent.onPageStart("OneCarBrandActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("OneCarBrandActivity");
		MobclickAgent.onPause(this);
	}

	private void initView(){
		backBtn=(ImageView)findViewById(R.id.backBtn);
		bannerContainer=(RelativeLayout)findViewById(R.id.bannercontainer_onecarbrand);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		carBrandImg=(ImageView)findViewById(R.id.carBrandImg);
		new Thread(){
			@Override
			public void run() {
				super.run();
		try{
			// Loads the brand logo from img_path on this worker thread and shows it on the UI
			// thread. Any failure leaves the ImageView as the layout defines it.
			InputStream inputStream=new URL(bundle.getString("img_path")).openStream();
			final Drawable drawable=Drawable.createFromStream(inputStream, null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			carBrandImg.setImageDrawable(drawable);
				}
			});
			inputStream.close();
		}
		catch(Exception e){}
			}
		}.start();
		carBrandTv=(TextView)findViewById(R.id.carBrandTv);
		carBrandTv.setText(bundle.getString("car_brand"));
		lv=(ListView)findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies every incoming extra and adds car_id and model_name from the tapped row.
				// AddCarActivity therefore also receives brand_id, img_path and car_brand.
				Bundle extras=new Bundle();
				extras.putAll(bundle);
				extras.putInt("car_id", infos.get(position).getId());
				extras.putString("model_name", infos.get(position).getModelName());
				// Parent types are checked in order, and a parent matching none of the three tab
				// groups leaves the tap without effect.
				ActivityGroup group=(ActivityGroup) getParent();
				if(group instanceof FristTabGroup){
					FristTabGroup fristGroup=(FristTabGroup)group;
					fristGroup.launchActivity("AddCarActivity", AddCarActivity.class, extras);
				}
				else if(group instanceof ThridTabGroup){
					ThridTabGroup thridGroup=(ThridTabGroup)group;
					thridGroup.launchActivity("AddCarActivity", AddCarActivity.class, extras);
				}
				else if(group instanceof SecondTabGroup){
					((SecondTabGroup)group).launchActivity("AddCarActivity", AddCarActivity.class, extras);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			back();
			ret=true;
		}
		else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Mirrors the launch logic. Each tab-group type goes back to TaxFreeCarActivity, and any other
	 * parent does nothing.
	 */
	private void back(){
		ActivityGroup group=(ActivityGroup) getParent();
		if(group instanceof FristTabGroup){
			FristTabGroup fristGroup=(FristTabGroup)group;
			fristGroup.backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
		}
		else if(group instanceof ThridTabGroup){
			ThridTabGroup thridGroup=(ThridTabGroup)group;
			thridGroup.backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
		}
		else if(group instanceof SecondTabGroup){
			((SecondTabGroup)group).backActivity("TaxFreeCarActivity", TaxFreeCarActivity.class);
		}
	}
	
	/**
	 * Same banner setup as other screens; only the position id differs.
	 */
	private void showBannerAD(){
		// 创建广告View
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_GDT_APP_ID",
				"YOUR_GDT_BRAND_BANNER_POS_ID");
		bannerAD.setAdListener(new AdListener() {
			// 当有广告返回时调用
			@Override
			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			// 当广告条被点击时调用
			@Override
			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}

			// 当开发者调用FetchAd后，没有广告返回时调用
			@Override
			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			@Override
			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			@Override
			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}
		});
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}
	
	class ListAdapter extends BaseAdapter{
		/**
		 * The list passed in when the adapter is built; getCount and getView read only this list,
		 * not the activity field of the same name.
		 */
		private List<CarInfo> infos;
		
		public ListAdapter(List<CarInfo> infos){
			this.infos=infos;
		}
		
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh Holder is used only when a view is inflated. A recycled view swaps it for
			// the one stored in its tag.
			Holder holder=new Holder();
			if(convertView==null){
				convertView=LayoutInflater.from(OneCarBrandActivity.this).inflate(R.layout.one_car_brand_lv_item, null);
				holder.carImg=(ImageView)convertView.findViewById(R.id.carImg);
				holder.carName=(TextView)convertView.findViewById(R.id.carName);
				holder.saveMoney=(TextView)convertView.findViewById(R.id.saveMoney);
				holder.initialPrice=(TextView)convertView.findViewById(R.id.initialPrice);
				convertView.setTag(holder);
			}
			else{
				holder=(Holder) convertView.getTag();
			}
			holder.carName.setText(infos.get(position).getModelName());
			// Savings are truncated to whole units of 10000. For example, minSave 35000 and
			// maxSave 58000 give 3.5 and 5.8, shown as "3万-5万".
			holder.saveMoney.setText(
					(int)(infos.get(position).getMinSave()/10000.0f) + "万"
					+ "-"
					+ (int)(infos.get(position).getMaxSave()/10000.0f) + "万");
			// Prices keep two decimals through format(). For example, 128000 and 256000 show as
			// "12.80万~25.60万".
			holder.initialPrice.setText(
					format(infos.get(position).getMinPrice()/10000.0f) + "万"
					+ "~"
					+ format(infos.get(position).getMaxPrice()/10000.0f) + "万");
			// ImageRes.carMap caches drawables by car id, so a model's image downloads only while
			// it is missing from the map. The tag marks the position the image view now shows.
			holder.carImg.setTag(position);
			Drawable carMapDrawable=ImageRes.carMap.get(infos.get(position).getId());
			if(carMapDrawable!=null){
				holder.carImg.setImageDrawable(carMapDrawable);
			}
			else{
				final String imgPath=SITE_PATH+infos.get(position).getImgUrl();
				// The handler is created here on the UI thread and keeps this row's holder, so
				// handleMessage updates that row while it still shows this position. If the
				// download fails, msg.obj stays null and the image is cleared.
				final MyHandler handler=new MyHandler(holder);
				new Thread(){
					@Override
					public void run() {
						super.run();
						// arg1 carries the row position so the handler can compare it with the
						// image view's tag.
						Message msg=new Message();
						msg.arg1=position;
						try{
							InputStream inputStream=new URL(imgPath).openStream();
							msg.obj=Drawable.createFromStream(inputStream, null);
							ImageRes.carMap.put(infos.get(position).getId(), (Drawable)msg.obj);
							inputStream.close();
						}
						catch(Exception e){}
						handler.sendMessage(msg);
					}
				}.start();
			}
			return convertView;
		}
		
		class MyHandler extends Handler{
			private Holder holder;
			public MyHandler(Holder holder){
				this.holder=holder;
			}
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// The Integer tag is compared with arg1 after boxing. For example, if a row asked
				// for position 3 but was reused for 15 before the download finished, the tag 15
				// differs from 3 and the drawable is not shown.
				if(holder.carImg.getTag().equals(msg.arg1)){
					holder.carImg.setImageDrawable((Drawable) msg.obj);
				}
			}
		}
		
		class Holder{
			ImageView carImg;
			TextView carName;
			TextView saveMoney;
			TextView initialPrice;
		}
		
		/**
		 * The ".00" pattern prints no digit before the point, so 0.85 becomes ".85", and the check
		 * below adds "0" to give "0.85". Values of 1 or more already keep their integer digits, as
		 * in 12.8 to "12.80".
		 */
		public String format(double price){
			DecimalFormat df=new DecimalFormat(".00");
			String ret=df.format(price);
			if(price<1)
				ret="0"+ret;
			return ret;
		}
		
	}
	
}
