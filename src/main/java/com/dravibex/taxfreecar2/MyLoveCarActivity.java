/*
 * Shows the user's favourite cars in a list, loading them on a background thread from the server
 * when logged in or from the local Database otherwise. When logged in, locally cached cars are
 * first pushed to the server. The shared infos list is replaced by worker threads; a UI-thread
 * Handler or runOnUiThread block then rebuilds ListViewAdapter from it and switches between the
 * empty-state hint and the list. A two-step delete button shows per-row checkboxes, tracked by
 * position in checkMap, and confirmed deletions go to the server or database before the list is
 * reloaded. Prices are shown in units of 10,000 (万).
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.model.Utility;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the header buttons and delete toggle, and as the checked-change
 * listener attached to every row checkbox.
 */
public class MyLoveCarActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageView back;
	private ImageView addCar;
	private ImageView collection;
	private ListView lv;
	private ListViewAdapter adapter;
	/**
	 * Maps a list position to the checkbox last bound to that position in getView; deleteCars
	 * reads and prunes it, so those positions must still index into infos when it runs.
	 */
	private Map<Integer, CheckBox> checkMap;
	private TextView delete;
	private TextView hint1;
	private ProgressDialog progressDialog;
	/**
	 * Replaced as a whole by worker threads and read on the UI thread after their message or
	 * runOnUiThread callback; it starts empty, so the list has no rows before the first load.
	 */
	private List<UserCarInfo> infos = new ArrayList<UserCarInfo>();
	private Handler handler;
	/**
	 * Set once the first load has reached the UI, so onResume rebuilds the adapter only after
	 * infos has been filled.
	 */
	protected boolean isLoaded;
	Database database = new Database(this);
	private AdView bannerAD;
	private RelativeLayout bannerContainer;
	/**
	 * True while the delete button reads 完成; getView reads it to show or hide each row's checkbox.
	 */
	private boolean isDeleting = false;

	/**
	 * Read from the taxcar.site system property when set; it is both the download link in the
	 * share text and the prefix for brand logo paths.
	 */
	public static final String SITE_PATH = System.getProperty("taxcar.site", "http://www.carapp.example");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylovecar);
		initView();
		// The dialog uses the parent activity as its context because this activity runs inside an
		// ActivityGroup. Cancelling it by tapping outside only hides it; the load keeps running.
		progressDialog = ProgressDialog.show(this.getParent(), null, "加载中...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		// Created on the UI thread, so handleMessage runs there. Any message, whatever its what
		// value, ends a load: it shows either the empty-state image and hint or the add and delete
		// buttons, then rebuilds the adapter from the new infos.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				if (infos.isEmpty()) {
					collection.setVisibility(View.VISIBLE);
					hint1.setVisibility(View.VISIBLE);
					addCar.setVisibility(View.GONE);
					delete.setVisibility(View.GONE);
					System.out.println("没有收藏车辆");
				} else {
					collection.setVisibility(View.GONE);
					hint1.setVisibility(View.GONE);
					addCar.setVisibility(View.VISIBLE);
					delete.setVisibility(View.VISIBLE);
				}
				adapter = new ListViewAdapter(infos);
				lv.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(lv);
				isLoaded = true;
			};
		};
		new Thread() {
			public void run() {
				super.run();
				// When not logged in, the list comes straight from the local table. When logged
				// in, local rows are uploaded first, so the server fetch that follows includes
				// them.
				if (Constants.isLogined) {
					Map<String, String> map = new HashMap<String, String>();
					PostResponseInfo postResponseInfo = Constants.userInfo;
					if (postResponseInfo != null) {
						// If userInfo is null, uid and token are left out and the list request is
						// sent with an empty map.
						map.put("uid", Integer.toString(postResponseInfo
								.getUid()));
						map.put("token", postResponseInfo.getToken());
					}
					// Each local row is removed only once the server has taken it, so a failed
					// upload keeps it for the next load.
					List<UserCarInfo> userCarInfos = database.queryAll();
					for (int i = 0; i < userCarInfos.size(); i++) {
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("style_id",
								Integer.toString(userCarInfos.get(i)
										.getStyleId()));
						map2.put("uid",
								Integer.toString(Constants.userInfo.getUid()));
						map2.put("token", Constants.userInfo.getToken());
						// 同步未登录之前 本地数据库缓存到服务器上
						PostResponseInfo uploaded = ApiHelper.chooseCar(map2);
						// A null response or any code other than 4000 keeps the row.
						if (uploaded != null && uploaded.getCode() == 4000) {
							database.delete(Integer.toString(userCarInfos.get(i)
									.getStyleId()));
						}
					}
					infos = ApiHelper.getUserCarInfo(map);
				} else {
					infos = database.queryAll();
				}
				// The message carries no data; the handler reads the infos field this thread just
				// set.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		addCar = (ImageView) findViewById(R.id.addCar);
		addCar.setOnClickListener(this);
		checkMap = new HashMap<Integer, CheckBox>();
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		collection = (ImageView) findViewById(R.id.collection);
		collection.setOnClickListener(this);
		hint1 = (TextView) findViewById(R.id.hint1);
		bannerContainer = (RelativeLayout) this
				.findViewById(R.id.bannercontainer_mylovecar);
		lv = (ListView) this.findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// position indexes infos directly, because the list has no header rows.
				UserCarInfo carInfo = infos.get(position);
				bundle.putSerializable("usercarinfo", carInfo);
				bundle.putInt("carId", carInfo.getStyleId());
				bundle.putString("carModelName", carInfo.getModelName());
				bundle.putString("url", carInfo.getUrl());
				// Example with marketPrice 234000 and dutyfreePrice 200000: market 23.40万,
				// purchase tax 234000/117000 = 2.00万, total 25.40万, duty-free 20.00万, saving
				// (234000-200000)/10000 + 2.00 = 5.40万.
				StringBuffer shareStr = new StringBuffer();
				shareStr.append("留学生回国" + carInfo.getModelName()
						+ carInfo.getStyleName() + "总共可优惠"
						+ format((carInfo.getMarketPrice() - carInfo
								.getDutyfreePrice()) / 10000f
								+ carInfo.getMarketPrice() / 117000f) + "万。"
						+ "(总价" + format(carInfo.getMarketPrice() / 10000f
						+ carInfo.getMarketPrice() / 117000f) + "万="
						+ "市场价" + format(carInfo.getMarketPrice() / 10000f)
						+ "万" + "+购置税:"
						+ format(carInfo.getMarketPrice() / 117000f) + "万,"
						+ "而留学生免税后总价仅为" + format(carInfo.getDutyfreePrice() / 10000f)
						+ "万," + "省"
						+ format((carInfo.getMarketPrice() - carInfo
								.getDutyfreePrice()) / 10000f
								+ carInfo.getMarketPrice() / 117000f) + "万)。"
						+ "手机APP《留学生免税车》下载地址:" + SITE_PATH);
				bundle.putString("shareContent", shareStr.toString());
				bundle.putString("carName", carInfo.getStyleName());
				bundle.putBoolean("isCollection", true);
				// Only these two tab-group types are handled; under any other parent the tap does
				// nothing.
				ActivityGroup activityGroup = (ActivityGroup) getParent();
				if (activityGroup instanceof ThridTabGroup) {
					ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
					tabGroup.launchActivity("DetailStyleActivity",
							DetailStyleActivity.class, bundle);
				} else if (activityGroup instanceof FristTabGroup) {
					FristTabGroup tabGroup = (FristTabGroup) activityGroup;
					tabGroup.launchActivity("DetailStyleActivity",
							DetailStyleActivity.class, bundle);
				}
			}
		});
	}

	private void back() {
		// Only a ThridTabGroup parent handles back navigation; under any other parent the call has
		// no effect.
		ActivityGroup activityGroup = (ActivityGroup) getParent();
		if (activityGroup instanceof ThridTabGroup) {
			ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
			tabGroup.backActivity("UserCenterActivity",
					UserCenterActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示banner广告
		showBannerAD();

		// Rebuilds the rows from the current infos when returning to this screen, after the first
		// load has finished.
		if (isLoaded) {
			adapter = new ListViewAdapter(infos);
			lv.setAdapter(adapter);
			Utility.setListViewHeightBasedOnChildren(lv);
		}

		// The flag is cleared before the reload starts, so one setting causes a single refresh.
		// That refresh reshows the onCreate dialog and reuses the onCreate handler to update the
		// views.
		if (Constants.isUpdate2) {
			Constants.isUpdate2 = false;
			progressDialog.show();
			new Thread() {
				public void run() {
					super.run();
					if (Constants.isLogined) {
						Map<String, String> map = new HashMap<String, String>();
						PostResponseInfo postResponseInfo = Constants.userInfo;
						if (postResponseInfo != null) {
							map.put("uid", Integer.toString(postResponseInfo
									.getUid()));
							map.put("token", postResponseInfo.getToken());
						}
						infos = new ArrayList<UserCarInfo>();
						infos = ApiHelper.getUserCarInfo(map);
					} else {
						infos = database.queryAll();
					}
					handler.sendEmptyMessage(0);
				};
			}.start();
		}
		MobclickAgent.onPageStart("MyLoveCarActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyLoveCarActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press navigates and is consumed; repeats fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			back();
			break;
		case R.id.addCar:
		// The add button and the empty-state image both open the same car-selection screen.
		case R.id.collection: {
			ActivityGroup activityGroup = (ActivityGroup) getParent();
			if (activityGroup instanceof ThridTabGroup) {
				ThridTabGroup tabGroup = (ThridTabGroup) activityGroup;
				tabGroup.launchActivity("TaxFreeCarActivity",
						TaxFreeCarActivity.class, null);
			}
			break;
		}
		case R.id.delete: {
			// The first press only enters delete mode. notifyDataSetChanged redraws the rows so
			// that getView shows their checkboxes.
			if (!isDeleting) {
				isDeleting = true;
				delete.setText("完成");
				adapter.notifyDataSetChanged();
				break;
			}
			// Every recorded checkbox is scanned. If none is checked, the press just leaves delete
			// mode further down without asking.
			boolean isSelected = false;
			Iterator<Map.Entry<Integer, CheckBox>> iterator = checkMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, CheckBox> entry = iterator.next();
				CheckBox checkBox = entry.getValue();
				if (checkBox.isChecked()) {
					isSelected = true;
				}
			}
			if (isSelected) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getParent());
				builder.setMessage("您确定要删除这些选择的汽车");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The server or local copy is deleted before the list is reloaded,
								// so the reload reflects the deletion. Both run on a worker thread;
								// the views are updated back on the UI thread.
								new Thread() {
									public void run() {
										super.run();
								deleteCars();
								if (Constants.isLogined) {
									Map<String, String> map = new HashMap<String, String>();
									PostResponseInfo postResponseInfo = Constants.userInfo;
									if (postResponseInfo != null) {
										map.put("uid", Integer
												.toString(postResponseInfo
														.getUid()));
										map.put("token",
												postResponseInfo.getToken());
									}
									infos = ApiHelper.getUserCarInfo(map);
								} else {
									infos = database.queryAll();
								}
										runOnUiThread(new Runnable() {
											public void run() {
								if (infos.isEmpty()) {
									collection.setVisibility(View.VISIBLE);
									hint1.setVisibility(View.VISIBLE);
									addCar.setVisibility(View.GONE);
									delete.setVisibility(View.GONE);
									System.out.println("没有收藏车辆");
								} else {
									collection.setVisibility(View.GONE);
									hint1.setVisibility(View.GONE);
									addCar.setVisibility(View.VISIBLE);
									delete.setVisibility(View.VISIBLE);
								}
								adapter = new ListViewAdapter(infos);
								lv.setAdapter(adapter);
								Utility.setListViewHeightBasedOnChildren(lv);
								isDeleting = false;
								delete.setText("删除");
											}
										});
									};
								}.start();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves delete mode and keeps every car; the redraw
								// hides the checkboxes again.
								isDeleting = false;
								delete.setText("删除");
								adapter.notifyDataSetChanged();
							}
						});
				builder.create().show();
				break;
			}
			isDeleting = false;
			delete.setText("删除");
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each checked position is deleted by its car's style id, on the server when logged in or in
	 * the local database otherwise. The entry is then dropped from checkMap through the iterator,
	 * which avoids a ConcurrentModificationException. Its caller must run this before infos is
	 * reloaded.
	 */
	private void deleteCars() {
		Iterator<Integer> iterator = checkMap.keySet().iterator();
		while (iterator.hasNext()) {
			int position = iterator.next();
			System.out.println("position-->" + position);
			CheckBox checkBox = checkMap.get(position);
			if (checkBox.isChecked()) {
				if (Constants.isLogined) {
					Map<String, String> map = new HashMap<String, String>();
					PostResponseInfo postResponseInfo = Constants.userInfo;
					if (postResponseInfo != null) {
						map.put("uid", Integer.toString(postResponseInfo
								.getUid()));
						map.put("token", postResponseInfo.getToken());
					}
					map.put("style_id", Integer.toString(infos.get(position)
							.getStyleId()));
					ApiHelper.deleteCar(map);
				} else {
					database.delete(Integer
							.toString(infos.get(position).getStyleId()));
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Keeps its own reference to the list it was given, so callers build a new adapter whenever
	 * infos is replaced instead of notifying this one.
	 */
	class ListViewAdapter extends BaseAdapter {

		private List<UserCarInfo> infos;

		public ListViewAdapter(List<UserCarInfo> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		/**
		 * Returns the position, not the UserCarInfo; code that needs the car reads infos directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new Holder is made on every call but is replaced by the tagged one when
			// convertView is reused. Child views are looked up only for a freshly inflated row.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(MyLoveCarActivity.this)
						.inflate(R.layout.selected_car_lv_item, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.brandLogo = (ImageView) convertView
						.findViewById(R.id.brandLogo);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.brandName);
				holder.carName = (TextView) convertView
						.findViewById(R.id.carName);
				holder.styleName = (TextView) convertView
						.findViewById(R.id.styleName);
				holder.guidePrice = (TextView) convertView
						.findViewById(R.id.guidePrice);
				holder.totalDiscount = (TextView) convertView
						.findViewById(R.id.totalDiscount);
				holder.taxFreePrice = (TextView) convertView
						.findViewById(R.id.taxFreePrice);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Every call starts a thread that downloads the brand logo from SITE_PATH plus the
			// logo path. Any exception leaves message.obj null, so the row's logo is cleared
			// instead.
			final String imgPath = SITE_PATH
					+ infos.get(position).getBrand_logo();
			// Created here on the UI thread, so the downloaded drawable is applied on the UI
			// thread.
			final MyHandler handler = new MyHandler(holder);
			new Thread() {
				public void run() {
					super.run();
					Message message = new Message();
					try {
						URL url = new URL(imgPath);
						InputStream inputStream = url.openStream();
						Drawable drawable = Drawable.createFromStream(
								inputStream, null);
						message.obj = drawable;
						inputStream.close();
					} catch (Exception e) {
					}
					handler.sendMessage(message);
				};
			}.start();
			holder.brandName.setText(infos.get(position).getBrand_name());
			holder.carName.setText(infos.get(position).getModelName());
			holder.styleName.setText(infos.get(position).getStyleName());
			// For marketPrice 234000 the line reads guide_price, then "25.40万(含2.00万购置税)":
			// price/10000 gives 23.40, and price/117000 adds 2.00.
			StringBuilder guidePrice = new StringBuilder(getString(R.string.guide_price));
			guidePrice
					.append(" "
							+ format(infos.get(position).getMarketPrice() / 10000f
									+ infos.get(position).getMarketPrice()
									/ 117000f) + "万").append("(含")
					.append(format(infos.get(position).getMarketPrice()
							/ 117000f)).append("万").append("购置税)");// 市场价
			holder.guidePrice.setText(guidePrice);
			// 优惠
			holder.totalDiscount.setText(format((infos.get(
					position).getMarketPrice() - infos.get(position)
					.getDutyfreePrice())
					/ 10000f + infos.get(position).getMarketPrice() / 117000f)
					+ "万");
			// 免税金额
			holder.taxFreePrice.setText(format(infos
					.get(position).getDutyfreePrice() / 10000f)
					+ "万");
			// Rows drawn in delete mode show a checkbox; rows drawn outside it hide the checkbox.
			if (isDeleting) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			// Records the checkbox now showing this position, overwriting whatever was stored for
			// it before.
			checkMap.put(position, holder.checkBox);
			holder.checkBox.setOnCheckedChangeListener(MyLoveCarActivity.this);
			return convertView;
		}

		/**
		 * Applies a download result to the Holder that was captured when the thread started.
		 */
		class MyHandler extends Handler {

			private Holder holder;

			public MyHandler(Holder holder) {
				this.holder = holder;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				holder.brandLogo
						.setImageDrawable((Drawable) msg.obj);
			}

		}

		class Holder {
			ImageView brandLogo;
			TextView brandName;
			TextView carName;
			TextView styleName;
			TextView guidePrice;
			TextView totalDiscount;
			TextView taxFreePrice;
			CheckBox checkBox;
		}

	}

	/**
	 * Runs on every resume. It builds a new AdView and clears the container first, so only the
	 * newest banner is attached. The listener only logs each ad event.
	 */
	private void showBannerAD() {
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_APP_ID",
				"YOUR_BANNER_POS_ID");

		// 设置广告的回调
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
	 * DecimalFormat(".00") prints no integer digit below 1, so one is added: 0.5 becomes ".50" and
	 * then "0.50", while 12.5 gives "12.50". The pattern always gives two decimal places.
	 */
	public String format(float a) {
		DecimalFormat df = new DecimalFormat(".00");
		String result = df.format(a);
		if (a < 1) {
			result = "0" + result;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Iterator<Map.Entry<Integer, CheckBox>> iterator = checkMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, CheckBox> entry = iterator.next();
			CheckBox checkBox = entry.getValue();
			if (checkBox.isChecked()) {
			}
		}
	}

}
