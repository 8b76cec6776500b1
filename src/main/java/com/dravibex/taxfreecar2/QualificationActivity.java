/*
 * Lets the user pick a graduation date and a return date in date-picker dialogs, then runs
 * QualificationCheck on them and shows the resulting HTML hint. evaluate saves the hint, both
 * dates (as epoch seconds) and the left-day count to the "qualify" preferences. initView and
 * initTime read those same keys back on the next visit, so one evaluation seeds the next screen.
 * All navigation goes through the parent ActivityGroup, and only FristTabGroup or ThridTabGroup
 * parents are acted on. A fresh banner ad is built on every resume.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.model.Constants;
import com.dravibex.model.QualificationCheck;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QualificationActivity extends Activity implements
		View.OnClickListener {

	// UI
	private RelativeLayout bannerContainer;
	/**
	 * Tapping this runs evaluate, the only path that writes the qualify preferences.
	 */
	private ImageView evaluate;
	private ImageView applyBuy;
	private ImageView backBtn;
	private TextView hint;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private TextView graduateTime;
	private TextView returnTime;
	private TextView question;
	// var
	private Date graduateDate;
	/**
	 * Seeded by initTime and replaced only when the return-date dialog is confirmed; evaluate
	 * reads it.
	 */
	private Date returnDate;
	// The date shown in an open picker; it is taken only when the picker is confirmed.
	private Date pickedDate;
	private PopupWindow popupWindow;

	private String TAG = "QualificationActivity";
	private AdView bannerAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qualification);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		showBannerAD();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		// A parent that is not an ActivityGroup makes this cast throw. With no parent, group is
		// null and the navigation cases below do nothing.
		ActivityGroup group = (ActivityGroup) this.getParent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.question:
			bundle.putString("activity", "QualificationActivity");
			if (group instanceof FristTabGroup) {
				((FristTabGroup) group).launchActivity("FeedBackActivity",
						FeedBackActivity.class, bundle);
			} else if (group instanceof ThridTabGroup) {
				((ThridTabGroup) group).launchActivity("FeedBackActivity",
						FeedBackActivity.class, bundle);
			}
			break;
		case R.id.backBtn:
			back();
			break;
		case R.id.linear1:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.datepick_pop_window, null);
			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.datePicker);

			// Date.getYear counts from 1900 and getMonth is zero-based, like DatePicker's month.
			// For example, 2015-06-30 gives getYear 115, so the year is 2015 and the month is 5.
			int graduateYear = graduateDate.getYear() + 1900;
			int graduatemonthOfYear = graduateDate.getMonth();
			int graduatedayOfMonth = graduateDate.getDate();
			// Seeding pickedDate with the current value means confirming without touching the
			// picker keeps the date. Both dialogs share this field, so each opening reseeds it.
			pickedDate = graduateDate;
			datePicker.init(graduateYear, graduatemonthOfYear,
					graduatedayOfMonth, new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Builds local midnight of the chosen day. For example, picker values
							// 2016, 0, 15 give Date(116, 0, 15), which is January 15.
							pickedDate = new Date(year - 1900,
									monthOfYear, dayOfMonth);
						}
					});

			// The dialog is built on the parent activity's context rather than on this embedded
			// activity.
			AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());
			dialog.setTitle("选择毕业时间");
			dialog.setView(view);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing focus commits any value typed into the picker's fields before
					// pickedDate is read.
					datePicker.clearFocus();
					graduateDate = pickedDate;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String dateString = formatter.format(graduateDate);
					graduateTime.setText(dateString);
				}
			});
			// Cancel has no listener, so graduateDate keeps its old value and the picked value is
			// dropped.
			dialog.setNegativeButton("取消", null);
			dialog.create().show();
			break;
		case R.id.linear2:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			View view2 = inflater2.inflate(R.layout.datepick_pop_window, null);
			final DatePicker datePicker2 = (DatePicker) view2
					.findViewById(R.id.datePicker);

			int returnYear = returnDate.getYear() + 1900;
			int returnmonthOfYear = returnDate.getMonth();
			int returndayOfMonth = returnDate.getDate();
			// Same seeding as the graduation dialog, so an unchanged confirm keeps returnDate.
			pickedDate = returnDate;

			datePicker2.init(returnYear, returnmonthOfYear, returndayOfMonth,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							pickedDate = new Date(year - 1900,
									monthOfYear, dayOfMonth);
						}
					});

			AlertDialog.Builder dialog2 = new AlertDialog.Builder(getParent());
			dialog2.setTitle("选择回国时间");
			dialog2.setView(view2);
			dialog2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							datePicker2.clearFocus();
							returnDate = pickedDate;
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							String dateString = formatter.format(returnDate);
							returnTime.setText(dateString);
						}
					});
			dialog2.setNegativeButton("取消", null);
			dialog2.create().show();
			break;
		case R.id.evaluate:
			evaluate();
			break;
		case R.id.applyBuy:
			// The target tab id travels in the bundle handed back to the group's root activity.
			bundle.putInt("tabTag", R.id.buyCarTab);
			if (group instanceof FristTabGroup) {
				((FristTabGroup) group).backActivity("HomeActivity",
						HomeActivity.class, bundle);
			} else if (group instanceof ThridTabGroup) {
				((ThridTabGroup) group).backActivity("UserCenterActivity",
						UserCenterActivity.class, bundle);
			}
			break;
		default:
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key navigates. Returning true consumes it, so the
		// default back handling does not finish this activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs once from initView, after graduateTime and returnTime are bound, because it writes to
	 * both.
	 */
	private void initTime() {
		SharedPreferences sp = getSharedPreferences("qualify",
				Context.MODE_PRIVATE);
		// stored dates are in seconds since the epoch
		int graduate_at = sp.getInt("graduate_at", 0);
		int inbound_at = sp.getInt("inbound_at", 0);
		Log.d(TAG, graduate_at + "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int monthOfYear = ca.get(Calendar.MONTH);
		int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		// Drops the time of day. At 15:40 the fallback becomes midnight of today, which matches
		// the dates the picker produces.
		Date currentTime = new Date(year - 1900, monthOfYear, dayOfMonth);
		// A stored 0 means nothing was saved yet, so today is used.
		if (graduate_at != 0) {
			// Multiplying by 1000L widens to long first. An int product such as 1400000000 * 1000
			// would overflow.
			graduateDate = new Date(graduate_at * 1000L);
		} else {
			graduateDate = currentTime;
		}
		if (inbound_at != 0) {
			returnDate = new Date(inbound_at * 1000L);
		} else {
			returnDate = currentTime;
		}

		String dateString = formatter.format(graduateDate);
		graduateTime.setText(dateString);
		dateString = formatter.format(returnDate);
		returnTime.setText(dateString);
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear1.setOnClickListener(this);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear2.setOnClickListener(this);
		evaluate = (ImageView) findViewById(R.id.evaluate);
		evaluate.setOnClickListener(this);
		graduateTime = (TextView) findViewById(R.id.graduateTime);
		returnTime = (TextView) findViewById(R.id.returnTime);
		bannerContainer = (RelativeLayout) findViewById(R.id.bannercontainer_qualification);
		hint = (TextView) findViewById(R.id.hint);
		SharedPreferences sp = getSharedPreferences("qualify",
				Context.MODE_PRIVATE);
		// Restores the last evaluation's hint. An empty default leaves the layout's own text in
		// place.
		String msg = sp.getString("hint", "");
		if (!msg.equals("")) {
			hint.setText(Html.fromHtml(msg));
		}
		applyBuy = (ImageView) findViewById(R.id.applyBuy);
		applyBuy.setOnClickListener(this);
		question = (TextView) findViewById(R.id.question);
		question.setOnClickListener(this);

		initTime();
	}

	private void evaluate() {
		// Both dates are always non-null here, because initTime sets them before any click can
		// arrive.
		String msg = QualificationCheck.check(graduateDate, returnDate);
		int leftdays = QualificationCheck.checkDays(graduateDate, returnDate);
		hint.setText(Html.fromHtml(msg));
		Constants.isUpdate2 = true;
		SharedPreferences sp = getSharedPreferences("qualify",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("hint", msg);
		// Milliseconds become seconds and are cast to int to match initTime's getInt. Seconds
		// above Integer.MAX_VALUE wrap in the cast.
		editor.putInt("graduate_at", (int) (graduateDate.getTime() / 1000));
		editor.putInt("inbound_at", (int) (returnDate.getTime() / 1000));
		editor.putInt("leftdays", leftdays);
		// commit writes synchronously, so a later initTime reads these values.
		editor.commit();
	}

	private void showBannerAD() {
		// A new AdView is created on each resume. removeAllViews below drops the previous one, so
		// banners do not stack.
		bannerAD = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID",
				"YOUR_AD_POSITION_ID");
		bannerAD.setAdListener(new AdListener() {

			public void onNoAd() {
				Log.i("admsg:", "Banner AD LoadFail");
			}

			public void onBannerClosed() {
				Log.i("admsg:", "Banner AD Closed");
			}

			public void onAdReceiv() {
				Log.i("admsg:", "Banner AD Ready to show");
			}

			public void onAdExposure() {
				Log.i("admsg:", "Banner AD Exposured");
			}

			public void onAdClicked() {
				Log.i("admsg:", "Banner AD Clicked");
			}
		});
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerAD);
		bannerAD.fetchAd(new AdRequest());
	}

	/**
	 * Returns to the group's root screen. Parents other than the two known groups leave the back
	 * press with no effect.
	 */
	private void back() {
		ActivityGroup group = (ActivityGroup) getParent();
		if (group instanceof FristTabGroup) {
			((FristTabGroup) group).backActivity("HomeActivity",
					HomeActivity.class);
		} else if (group instanceof ThridTabGroup) {
			((ThridTabGroup) group).backActivity("UserCenterActivity",
					UserCenterActivity.class);
		}
	}
}
