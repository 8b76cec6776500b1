/*
 * Shows a grid of car brands fetched from the server, with a banner ad, inside one of the tab
 * groups. onCreate opens a progress dialog and loads the brand list into carBrandInfos on a
 * background thread. A Handler on the main thread then closes the dialog and attaches
 * GridViewAdapter, and onResume builds a new adapter once the list is loaded. Each cell takes its
 * image from the shared ImageRes.carBrandMap cache, or downloads it on its own thread. Tapping a
 * brand makes the hosting group open OneCarBrandActivity with that brand's image path, title and
 * id, and back returns to a screen that depends on the host group.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.domain.CarBrandInfo;
import com.dravibex.domain.ImageRes;
import com.dravibex.domain.RecommendCarInfo;
import com.dravibex.model.ApiHelper;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class TaxFreeCarActivity extends Activity implements View.OnClickListener {

	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Set only by the load handler. It keeps onResume from attaching an adapter before
	 * carBrandInfos exists, since getCount calls size() on that list.
	 */
	private boolean isLoaded = false;
	/**
	 * Read from the "taxcar.site" system property when set. It is put in front of each brand's
	 * relative image URL.
	 */
	public final static String SITE_PATH = System.getProperty("taxcar.site", "http://www.vehicleshop.example");
	private GridView gridView;
	/**
	 * Static, so every instance shares it. The static block sets "activity" to "HomeActivity", and
	 * onCreate and onResume overwrite that with the intent's "activity" extra, which is null when
	 * that extra is absent.
	 */
	public static Bundle bundle = new Bundle();
	private List<CarBrandInfo> carBrandInfos;
	private List<RecommendCarInfo> recommendCarInfos;
	private GridView recommendCarGv;
	private RelativeLayout bannerContainer;
	private ImageView backBtn;
	private AdView bannerAD;
	static{
		bundle.putString("activity", "HomeActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tax_free_car);
		
		initView();
		if (getIntent().getExtras()!=null) {
			if (bundle==null) {
				bundle = new Bundle();
			}
			bundle.putString("activity", getIntent().getExtras().getString("activity"));
		}
		
		// init progressDialog
		progressDialog = ProgressDialog
				.show(getParent(), null, "加载中...");
		// The user can cancel the dialog. The load still finishes and the handler dismisses the
		// dialog anyway.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// grid. The message's contents are not used.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				gridView.setAdapter(new GridViewAdapter());
				isLoaded = true;
			}
		};
		new Thread() {
			@Override
			public void run() {
				super.run();
				initAdapter();
				// The message is sent only after initAdapter returns, so the handler always sees
				// the list that was loaded.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * A blocking network call, which is why onCreate runs it on a background thread.
	 */
	private void initAdapter() {
		carBrandInfos = ApiHelper.getCarBrandInfo();
		
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_taxfreecar);
		gridView = (GridView) findViewById(R.id.carGridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// This local bundle hides the static field. Each tap builds a new one that goes
				// only to the launched screen.
				Bundle bundle = new Bundle();
				// For example, an image URL of "/img/a.png" becomes SITE_PATH followed by
				// "/img/a.png".
				String imgPath = SITE_PATH+carBrandInfos.get(position).getImageUrl();
				bundle.putString("img_path", imgPath);
				bundle.putString("car_brand", carBrandInfos.get(position).getTitle());
				bundle.putInt("brand_id", carBrandInfos.get(position).getId());
				
				ActivityGroup parent = (ActivityGroup) getParent();
				// In SecondTabGroup, launchActivity uses CLEAR_TOP, so OneCarBrandActivity is
				// created again with the tapped brand's extras.
				if (parent instanceof FristTabGroup) {
					((FristTabGroup)parent).launchActivity("OneCarBrandActivity",OneCarBrandActivity.class,bundle);
				}else if (parent instanceof ThridTabGroup) {
					((ThridTabGroup)parent).launchActivity("OneCarBrandActivity",OneCarBrandActivity.class,bundle);
				}else if (parent instanceof SecondTabGroup) {
					((SecondTabGroup)parent).launchActivity("OneCarBrandActivity",OneCarBrandActivity.class,bundle);
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBannerAD();
		if (isLoaded) {
			// Rebuild the grid once the brand list has been loaded
			gridView.setAdapter(new GridViewAdapter());
		}
		if (getIntent().getExtras()!=null) {
			if (bundle==null) {
				bundle = new Bundle();
			}
			bundle.putString("activity", getIntent().getExtras().getString("activity"));
		}
		MobclickAgent.onPageStart("TaxFreeCarActivity"); 
		MobclickAgent.onResume(this);     
	}

	@Override
	public void onPause() {
	    super.onPause();
		MobclickAgent.onPageEnd("TaxFreeCarActivity");
		MobclickAgent.onPause(this);
	}

	class GridViewAdapter extends BaseAdapter {

		public GridViewAdapter() {
		}

		@Override
		public int getCount() {
			return carBrandInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click listener reads the brand from carBrandInfos
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new Holder is made on every call, but it is replaced by the stored one when the
			// cell is reused.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(TaxFreeCarActivity.this).inflate(
						R.layout.car_brand_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.carBrandImg);
				holder.tv = (TextView) convertView.findViewById(R.id.carBrandTv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(carBrandInfos.get(position).getTitle());
			final String imgPath = SITE_PATH+carBrandInfos.get(position).getImageUrl();
			// The tag marks the position the image view now shows, so a late download for the
			// position it showed before is dropped.
			holder.img.setTag(position);
			// The cache is keyed by brand id. A hit sets the image at once, and a miss starts a
			// download that fills the cache for later cells.
			Drawable drawable = ImageRes.carBrandMap.get(carBrandInfos.get(position).getId());
			if (drawable!=null) {
				holder.img.setImageDrawable(drawable);
			}else {
				// Built here on the main thread, so its handleMessage runs on the main thread,
				// while the download runs on the new thread.
				final MyHandler handler = new MyHandler(holder);
				new Thread(){

					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						msg.arg1 = position;
						// If the download throws, msg.obj stays null and the handler then sets a
						// null drawable on the cell.
						try {
							InputStream inputStream = new URL(imgPath).openStream();
							msg.obj = Drawable.createFromStream(inputStream,null);
							ImageRes.carBrandMap.put(carBrandInfos.get(position).getId(), (Drawable) msg.obj);
							inputStream.close();
						} catch (Exception e) {
						}
						handler.sendMessage(msg);
					}
					
				}.start();
			}
			return convertView;
		}
		
		class MyHandler extends Handler{
			private Holder holder;
			public MyHandler(Holder holder){
				this.holder = holder;
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The Integer tag is compared with the boxed arg1. For example, if a view moved
				// from position 2 to 9, the late download for 2 finds tag 9, and the download is
				// dropped.
				if (holder.img.getTag().equals(msg.arg1)) {
					holder.img.setImageDrawable((Drawable) msg.obj);
				}
			}
			
		}

		class Holder {
			ImageView img;
			TextView tv;
		}

	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.backBtn:
			back();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key go back only once. Returning true stops the key at
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The SecondTabGroup branch passes BUY_CAR_TAB, which is the id that makes that group show
	 * MainActivity's bottom bar again.
	 */
	private void back() {
		ActivityGroup parent = (ActivityGroup) getParent();
		if (parent instanceof FristTabGroup) {
			((FristTabGroup)parent).backActivity("HomeActivity",HomeActivity.class);
		}else if (parent instanceof ThridTabGroup) {
			((ThridTabGroup)parent).backActivity("MyLoveCarActivity",MyLoveCarActivity.class);
		}else if (parent instanceof SecondTabGroup) {
			((SecondTabGroup)parent).backActivity(SecondTabGroup.BUY_CAR_TAB,BuyCarActivity.class);
		}
	}
	/**
	 * Called on each onResume, it builds a new AdView and clears the container first, so only one
	 * banner is shown. The listener only logs the ad's events.
	 */
	private void showBannerAD() {
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_GDT_APP_ID",
				"YOUR_GDT_BANNER_POSITION_ID");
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

}
