/*
 * Shows the logged-in user's chosen cars, at most three, with price figures, next to a contact
 * form, and sends a purchase request from that form. Without a login, onCreate hands over to the
 * login page inside the SecondTabGroup parent instead of building this page. With a login, a
 * worker thread fetches the car list and the profile, and a Handler on the main thread then fills
 * the form and the list. The area dialog's spinners keep the chosen province and city ids in
 * fields that onlineSubmit later sends, and each row's checkbox is kept in checkMap for
 * deleteCars. A successful submit sets Constants.isUpdate2 so that the next onResume reloads the
 * page.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.domain.UserCarInfo;
import com.dravibex.domain.UserInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.model.ReminderDialog;
import com.dravibex.model.Utility;
import com.dravibex.utils.FileIOUtils;
import com.dravibex.utils.JsonParse;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every click on the page reaches onClick, which switches on the view id.
 */
public class BuyCarActivity extends Activity implements View.OnClickListener {
	private ListView lv;
	private ImageView addCar, onlineSubmit;
	private LinearLayout provinceLinear;
	private UserInfo userInfo;
	private EditText userName, telephone;
	private TextView province, mail, hint, delete;
	/**
	 * Names picked in the area dialog, and the raw area JSON text that initAreaView and
	 * ProvinceSelect parse.
	 */
	private String selectCity, selectProvince, areaString;
	/**
	 * Ids sent by onlineSubmit; initUserInfo sets them from the profile and the spinner listeners
	 * overwrite them.
	 */
	private int provinceId, cityId;
	/**
	 * Name-to-id maps for the dialog spinners, filled in initAreaView and ProvinceSelect.
	 */
	private Map<String, Integer> provinceData, cityData;
	/**
	 * Car list from the server; list row positions index into it, and deleteCars reads style ids
	 * from it.
	 */
	private List<UserCarInfo> infos;
	private InputMethodManager imm;
	private RelativeLayout bannerContainer;
	private AdView bannerAD;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Raw name lists behind the province and city spinners, whose positions match the spinner
	 * positions.
	 */
	private List provinceList, cityList;
	private View areaView;
	/**
	 * Maps a list position to that row's checkbox; getView fills it and the delete button reads
	 * it.
	 */
	private Map<Integer, CheckBox> checkMap;
	Database database = new Database(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set in this branch, so none of the view fields are assigned here.
		if(!Constants.isLogined){
			ActivityGroup activityGroup = (ActivityGroup) this.getParent();
			if (activityGroup instanceof SecondTabGroup) {
				Bundle bundle = new Bundle();
				bundle.putString("activity", "BuyCarActivity");
				SecondTabGroup parentActivity = (SecondTabGroup) activityGroup;
				parentActivity.launchActivity(SecondTabGroup.LOGIN_TAB,UserLoginActivity.class, bundle);
			}
			
		}else{
			// The title feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.buy_car);

			bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_buycar);
			imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			initView();

			// Shown on the parent activity's window; cancelling it by touch only hides it while
			// the load keeps running.
			progressDialog = ProgressDialog.show(this.getParent(), null, "加载中...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);

			// Created on the main thread, so handleMessage runs there and may touch views. It
			// fires only after the worker has set infos and userInfo.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					progressDialog.dismiss();

					initUserInfo();
					lv.setAdapter(new ListViewAdapter(infos));
					Utility.setListViewHeightBasedOnChildren(lv);
				}
			};

			// Network calls run off the main thread: first the car list, then the profile, each
			// sent with uid and token when a login response exists.
			new Thread() {
				@Override
				public void run() {
					super.run();
					Map<String, String> params = new HashMap<String, String>();
					PostResponseInfo response = Constants.userInfo;
					if (response != null) {
						params.put("uid", Integer.toString(response.getUid()));
						params.put("token", response.getToken());
					}
					infos = new ArrayList<UserCarInfo>();
					infos = ApiHelper.getUserCarInfo(params);
					System.out.println("infos" + infos.size());

					Map<String, String> pa = new HashMap<String, String>();

					if (response != null) {
						pa.put("uid", Integer.toString(response.getUid()));
						pa.put("token", response.getToken());
					}
					userInfo = ApiHelper.getUserInfo(pa);
					System.out.println(userInfo);
					// Message 0 is only a signal; the handler reads the results from the fields.
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}

	/**
	 * Hides the soft keyboard through userName's window token, which covers every field in this
	 * window.
	 */
	private void closeInput() {
		if(imm.isActive())
			imm.hideSoftInputFromWindow(userName.getWindowToken(),0); 
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Without a login onCreate opens the login page and sets up none of this page's views.
		 if (!Constants.isLogined) {
			 return;
		 }
		 showBannerAD();
		//根据标志位确保从其他页面返回到我的车款列表时重载数据
		 if (Constants.isUpdate2) {
			 Constants.isUpdate2 = false;
		 
		 	// Reuses the dialog made in onCreate, and the same handler rebinds the list once
		 	// loading is done.
		 	progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						super.run();
						Map<String, String> params = new HashMap<String, String>();
						PostResponseInfo response = Constants.userInfo;
						if (response != null) {
							params.put("uid", Integer.toString(response.getUid()));
							params.put("token", response.getToken());
						}
						infos = new ArrayList<UserCarInfo>();
						infos = ApiHelper.getUserCarInfo(params);
						System.out.println("infos" + infos.size());

						Map<String, String> pa = new HashMap<String, String>();

						if (response != null) {
							pa.put("uid", Integer.toString(response.getUid()));
							pa.put("token", response.getToken());
						}
						userInfo = ApiHelper.getUserInfo(pa);
						System.out.println(userInfo);
						handler.sendEmptyMessage(0);
					}
				}.start();
		 	} 
	}
	        

	private void initView() {
		checkMap = new HashMap<Integer, CheckBox>();
		userName = (EditText) findViewById(R.id.userName);
		telephone = (EditText) findViewById(R.id.telephone);
		mail = (TextView) findViewById(R.id.mail);
		province = (TextView) findViewById(R.id.province);
		onlineSubmit = (ImageView) findViewById(R.id.onlineSubmit);
		onlineSubmit.setOnClickListener(this);
		provinceLinear = (LinearLayout) findViewById(R.id.provinceLinear);
		provinceLinear.setOnClickListener(this);
		hint = (TextView) findViewById(R.id.hint);
		hint.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.listView);
		addCar = (ImageView) findViewById(R.id.addCar);
		addCar.setOnClickListener(this);
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}

	/**
	 * Fills the form from the fetched profile. A profile without an email opens ReminderDialog's
	 * login dialog instead, and a null profile leaves the form empty.
	 */
	private void initUserInfo() {
		if (userInfo != null && userInfo.getEmail() == null) {
			ReminderDialog.LoginDialog(this.getParent());
		} else if (userInfo != null) {
			userName.setText(userInfo.getName());
			telephone.setText(userInfo.getMobile());
			mail.setText(userInfo.getEmail());

			provinceId = userInfo.getProvinceId();
			cityId = userInfo.getCityId();
			// This local text is separate from the areaString field used by the area dialog.
			String areaString = FileIOUtils.getString(this.getResources().openRawResource(R.raw.area));
			// Parse results are keyed by index: the first element under key 2 is cast to an
			// id-to-name map, which is what the profile ids are looked up in.
			Map<Integer, List> provinceMap = JsonParse.parseProvince(areaString);

			Map<Integer, String> provinceData = (Map<Integer, String>) provinceMap.get(2).get(0);

			// City names are looked up in the map parsed for province id 0. The area text is set
			// only when both names are found, and then it is the province and city names joined
			// with no separator.
			Map<Integer, List> cityMap = JsonParse.parseCity(areaString, 0);
			Map<Integer, String> cityData = (Map<Integer, String>) cityMap.get(2).get(0);	
			if(provinceData.get(userInfo.getProvinceId())!=null && cityData.get(userInfo.getCityId())!=null)
			province.setText(provinceData.get(userInfo.getProvinceId()) + cityData.get(userInfo.getCityId()));
		}
	}

	//选择省份
	class ProvinceSelect implements AdapterView.OnItemSelectedListener {
		/**
		 * Picking a province sets selectProvince and provinceId, then rebuilds the city spinner
		 * from that province's cities with a new CitySelect, so cityList and cityData always
		 * belong to the current province.
		 */
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			selectProvince = (String) provinceList.get(position);
			provinceId = provinceData.get(provinceList.get(position));
			Map<Integer, List> cityMap = JsonParse.parseCity(areaString, provinceId);

			cityList = cityMap.get(0);
			cityData = (Map<String, Integer>) cityMap.get(1).get(0);

			Spinner spCity = (Spinner) areaView.findViewById(R.id.city);
			ArrayAdapter cityAdapter = new ArrayAdapter(BuyCarActivity.this, android.R.layout.simple_spinner_item, cityList);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCity.setAdapter(cityAdapter);
			spCity.setOnItemSelectedListener(new CitySelect());
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	//选择城市
	class CitySelect implements AdapterView.OnItemSelectedListener {
		/**
		 * Stores the city name and looks up its id by that name in cityData.
		 */
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			selectCity = (String) cityList.get(position);
			cityId = cityData.get(selectCity);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Closes the keyboard before any dialog or page switch, then acts on the clicked view.
	 */
	@Override
	public void onClick(View view) {
		closeInput();
		ActivityGroup parentActivity = (ActivityGroup) getParent();

		Bundle bundle = new Bundle();
		switch (view.getId()) {
			case R.id.addCar:
				// With 0 to 2 cars the car picker page opens in this tab group; with 3 or more
				// only an alert is shown.
				if (infos.size() < 3) {
					if (parentActivity instanceof SecondTabGroup) {
						bundle.putString("activity", "BuyCarActivity");
						SecondTabGroup secondTabGroup = (SecondTabGroup) parentActivity;
						secondTabGroup.launchActivity("TaxFreeCarActivity", TaxFreeCarActivity.class, bundle);
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
					builder.setTitle("提示");
					builder.setMessage("您已选满三款心怡车型，请点击编辑删除一款汽车，然后在继续添加");
					builder.setPositiveButton("确定", null);
					builder.create().show();
				}
				break;
			case R.id.provinceLinear:
				// areaString and areaView must both be set before initAreaView, which reads them.
				areaString = FileIOUtils.getString(this.getResources().openRawResource(R.raw.area));
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
				areaView = LayoutInflater.from(this.getParent()).inflate(R.layout.areapick_pop_window, null);

				builder.setTitle("选择提车地区");
				builder.setView(areaView);

				initAreaView();
				// The listeners have already set provinceId and cityId; OK only updates the shown
				// text, which onlineSubmit checks for emptiness.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						province.setText(selectProvince + selectCity);
					}
				});

				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			case R.id.onlineSubmit:
				onlineSubmit();
				break;
			case R.id.hint:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getParent());
				View view1 = LayoutInflater.from(this).inflate(R.layout.sumbit_hint, null);
				builder1.setTitle("温馨提示");
				builder1.setView(view1);
				builder1.setPositiveButton("确定", null);
				builder1.create().show();
				break;
			case R.id.delete:
				// Any checked row leads to the confirm dialog; with none checked a prompt is shown
				// instead.
				boolean isHaveChecked = false;
				for (Map.Entry<Integer, CheckBox> entry : checkMap.entrySet()) {
					CheckBox box = entry.getValue();
					if (box.isChecked()) {
						isHaveChecked = true;
					}
				}
				if (isHaveChecked) {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(this.getParent());
					builder2.setMessage("您确定要删除这些选择的汽车");

					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After deleting, the list is fetched again and a new adapter is set,
							// so row positions refer to the refreshed list.
							deleteCars();
							Map<String, String> params = new HashMap<String, String>();
							PostResponseInfo response = Constants.userInfo;
							if (response != null) {
								params.put("uid", Integer.toString(response.getUid()));
								params.put("token", response.getToken());
							}

							infos = ApiHelper.getUserCarInfo(params);
							lv.setAdapter(new ListViewAdapter(infos));
							Utility.setListViewHeightBasedOnChildren(lv);
						}
					});

					builder2.setNegativeButton("取消", null);
					builder2.create().show();

					
				} else {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(this.getParent());
					builder2.setMessage("请选择您要删除的汽车");

					builder2.setPositiveButton("确定", null);
					builder2.create().show();
				}
				break;
		}
	}

	/**
	 * Fills the province spinner from areaString. Parse key 0 holds the name list, and the first
	 * element under key 1 is a name-to-id map.
	 */
	private void initAreaView() {
		Spinner spProvince = (Spinner) areaView.findViewById(R.id.province);
		Map<Integer, List> map = JsonParse.parseProvince(areaString);
		provinceList = map.get(0);
		
		provinceData = (Map<String, Integer>) map.get(1).get(0);

		ArrayAdapter provinceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setAdapter(provinceAdapter);
		spProvince.setOnItemSelectedListener(new ProvinceSelect());
	}

	/**
	 * Checks the name, then the mobile number, then the area, and shows only the first failing
	 * message; the request is sent only when all three pass.
	 */
	private void onlineSubmit() {
		if (userName.getText().toString().equals("")) {
			new ReminderDialog(this.getParent(), "请填写您的姓名");
		} else {
			// For example 13812345678 matches: 138 takes the prefix branch and the remaining 8
			// digits fill \d{8}, eleven digits in all.
			Pattern regex = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9])|(170))\\d{8})$"); // 电话号码验证匹配规则
			Matcher matcher = regex.matcher(telephone.getText().toString());
			if (!matcher.matches()) {
				new ReminderDialog(this.getParent(), "请填写正确的手机号码");
			} else {
				if (province.getText().toString().equals("")) {
					new ReminderDialog(this.getParent(), "请选择提车地区");
				} else {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("name", userName.getText().toString());
					// The ids come from the profile or from the last spinner choice.
					map.put("province_id", Integer.toString(provinceId));
					map.put("city_id", Integer.toString(cityId));
					map.put("mobile", telephone.getText().toString());
					map.put("email", mail.getText().toString());
					PostResponseInfo response = Constants.userInfo;
					if (response != null) {
						map.put("uid", Integer.toString(response.getUid()));
						map.put("token", response.getToken());
					}
					// The request runs off the main thread; its answer is handled back on it.
					new Thread() {
						@Override
						public void run() {
					final boolean submitted = ApiHelper.onLineSubmit(map);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// On success isUpdate2 makes this page's onResume refetch, isUpdate3 is set as
					// well, and the grandparent MainActivity switches to the user center tab.
					if (submitted) {
						Constants.isUpdate2 = true;
						Constants.isUpdate3 = true;
						Toast.makeText(BuyCarActivity.this, "提交免税车申请成功", Toast.LENGTH_SHORT).show();
						MainActivity grandParentPage = (MainActivity) BuyCarActivity.this.getParent().getParent();
						grandParentPage.setCurrentTag(R.id.userCenterTab);
					} else {
						new ReminderDialog(BuyCarActivity.this.getParent(), "提交免税车申请失败");
					}
						}
					});
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Deletes each checked car on the server and in the local database by its style id. The
	 * checkMap keys are positions into infos, so infos must still be the list that was rendered.
	 * Removing through the iterator drops the entry during the loop without a
	 * ConcurrentModificationException.
	 */
	private void deleteCars() {
		Iterator<Integer> iterator = checkMap.keySet().iterator();
		while (iterator.hasNext()) {
			int position = iterator.next();
			System.out.println("position-->" + position);

			CheckBox checkBox =checkMap.get(position);
				
			if (checkBox.isChecked()) {
				Map<String, String> params = new HashMap<String, String>();
				PostResponseInfo response = Constants.userInfo;
				if (response != null) {
					params.put("uid", Integer.toString(response.getUid()));
					params.put("token", response.getToken());
				}
				params.put("style_id", Integer.toString(infos.get(position).getStyleId()));
				ApiHelper.deleteCar(params);
				database.delete(Integer.toString(infos.get(position).getStyleId()));
				
				iterator.remove();
			}
		}
	}

	/**
	 * Binds infos to rows and records each row's checkbox in the outer checkMap.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<UserCarInfo> infos;

		public ListViewAdapter(List<UserCarInfo> infos) {
			this.infos = infos;
		}

		public int getCount() {
			return infos.size();
		}

		/**
		 * Returns the position rather than the car object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class Holder {
			CheckBox checkBox;
			TextView carName, styleName, guidePrice, totalDiscount, taxFreePrice;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a newly inflated view stores its Holder as a tag, and a reused
			// view hands its Holder back.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(BuyCarActivity.this).inflate(R.layout.selected_car_lv_item, null);

				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.carName = (TextView) convertView.findViewById(R.id.carName);
				holder.styleName = (TextView) convertView.findViewById(R.id.styleName);
				holder.guidePrice = (TextView) convertView.findViewById(R.id.guidePrice);
				holder.totalDiscount = (TextView) convertView.findViewById(R.id.totalDiscount);
				holder.taxFreePrice = (TextView) convertView.findViewById(R.id.taxFreePrice);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.carName.setText(infos.get(position).getModelName());

			holder.styleName.setText(infos.get(position).getStyleName());

			// Prices are shown in units of ten thousand. With marketPrice 234000 the text ends
			// 23.40万+购置税:2.00万.
			StringBuilder guidePrice = new StringBuilder(getString(R.string.guide_price));
			guidePrice.append(format(infos.get(position).getMarketPrice() / 10000.0f)).append("万").append("+购置税:")
					.append(format(infos.get(position).getMarketPrice() / 117000.0f)).append("万");
			holder.guidePrice.setText(guidePrice);

			// Sum of the price gap and the second figure above: market 234000 and duty-free 214000
			// give 2.00 + 2.00 = 4.00.
			holder.totalDiscount.setText(format((infos.get(position).getMarketPrice() - infos.get(position).getDutyfreePrice()) / 10000.0f
					+ infos.get(position).getMarketPrice() / 117000.0f));

			holder.taxFreePrice.setText(format(infos.get(position).getDutyfreePrice() / 10000.0f) + "万");

			// Replaces any earlier checkbox for this position, so the map holds the view that now
			// shows the row.
			checkMap.put(position, holder.checkBox);
			
			return convertView;
		}

		/**
		 * Rounds to two decimals. The .00 pattern writes no integer digit below 1, so 0.5 becomes
		 * .50 and then 0.50, while 23.4 becomes 23.40.
		 */
		public String format(float f) {
			DecimalFormat df=new DecimalFormat(".00");
			String fp = df.format(f);
			if(f<1){
				fp = 0 + fp;
			}
			return fp;
		}
	}

	/**
	 * The first back press switches the grandparent MainActivity to the home tab. False is
	 * returned for every key, so the event is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				MainActivity parentPage = (MainActivity) this.getParent().getParent();
				parentPage.setCurrentTag(R.id.homeTab);
			}
		}
		return false;
	}

	/**
	 * Each call builds a new banner, replaces whatever the container held and requests an ad; the
	 * listener only logs events.
	 */
	private void showBannerAD() {
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_APP_ID", "YOUR_POSITION_ID");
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
