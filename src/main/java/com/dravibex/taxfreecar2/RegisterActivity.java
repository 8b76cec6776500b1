/*
 * Runs a registration screen that sits inside a parent activity group. It checks the email,
 * nickname and password on the device, then posts them to the server on a background thread. A
 * response code of 4000 saves the returned token, uid and expiry to the "userInfo" preferences and
 * to the shared Constants.userInfo, marks the user as logged in and opens MainActivity. Any other
 * result is shown as a reminder dialog on the parent group. The back arrow and the back key both
 * call back(), which has the hosting group show the login screen again.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.ReminderDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
	/**
	 * Holds this activity so the anonymous listeners below can pass it to Toast,
	 * getSharedPreferences and Intent.
	 */
	Context context = this;
	private InputMethodManager imm;
	private Button submit;
	private ImageView backBtn;
	private EditText registerMail;
	private EditText registerPsd;
	private EditText registerNickName;
	SharedPreferences preferences;
	private String tag="RegisterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		backBtn = (ImageView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		submit = (Button) findViewById(R.id.sumbit);
		registerMail = (EditText) findViewById(R.id.registerMail);
		// Runs right after inflation, so the keyboard is shown only if the layout gave the email
		// field focus from the start.
		if (registerMail.isFocused()) {
			Log.d(tag,"focus");
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		registerNickName = (EditText) findViewById(R.id.registerNickName);
		registerPsd = (EditText) findViewById(R.id.registerPsd);

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeInput();
				final String mailAds = registerMail.getText().toString().trim();
				// The checks run in a fixed order: email present, email format, nickname,
				// password. The first failure shows a dialog and stops, so nothing is sent until
				// all of them pass.
				if (mailAds.equals("")) {
					new ReminderDialog(getParent(), "请您输入邮箱地址");
				} else {
					Pattern pattern = Pattern
							.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
					Matcher matcher = pattern.matcher(mailAds);
					if (!matcher.matches()) {
						new ReminderDialog(getParent(), "邮箱地址无效，请正确填写您的邮箱地址");
					} else {
						String nickName = registerNickName.getText().toString()
								.trim();
						if (nickName.equals("")) {
							new ReminderDialog(getParent(), "请您输入昵称");
						} else {
							// Unlike the email and nickname, the password is not trimmed, so
							// leading and trailing spaces are sent and saved as typed.
							final String psd = registerPsd.getText().toString();
							if (psd.equals("")) {
								new ReminderDialog(getParent(), "请您输入密码");
							} else {
								// These three keys are the request fields that ApiHelper.register
								// receives.
								final Map<String, String> params = new HashMap<String, String>();
								params.put("email", mailAds);
								params.put("password", psd);
								params.put("nick", nickName);
								// The request runs off the main thread; its answer is handled back on it.
								new Thread() {
									@Override
									public void run() {
								final PostResponseInfo info = ApiHelper
										.register(params);
								// The UI is touched only inside this runnable, because the
								// dialogs, Toast and startActivity must run on the main thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								// A null response and a response with no message both end in the
								// same generic failure dialog.
								if (info != null) {
									if (info.getCode() == 4000) {
										Toast.makeText(context, "注册成功",
												Toast.LENGTH_SHORT).show();
										MobclickAgent.onEvent(RegisterActivity.this, "register_success");
										// StartAppActivity reads these same keys on a later
										// launch: a non-zero uid there triggers an automatic login
										// with the saved email and password.
										preferences = context
												.getSharedPreferences(
														"userInfo",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences
												.edit();
										editor.putString("email",
												mailAds);
										editor.putString("token",
												info.getToken());
										editor.putInt("uid",
												info.getUid());
										editor.putInt("expire_date",
												info.getExpireDate());
										editor.putString("psd",psd);
										editor.commit();

										// The shared object may not exist before the first login,
										// so it is created on demand and its fields are
										// overwritten.
										if (Constants.userInfo == null) {
											Constants.userInfo = new PostResponseInfo();
										}
										Constants.userInfo.setToken(info.getToken());
										Constants.userInfo.setUid(info.getUid());
										Constants.userInfo
										.setExpireDate(info.getExpireDate());
										Constants.userInfo.setPsd(psd);
										Constants.isLogined = true;
										Intent intent = new Intent();
										intent.setClass(context,
												MainActivity.class);
										startActivity(intent);
									} else {
										String msg = info.getMsg();
										if (msg != null) {
											// The checks run in order, so a message that contains
											// both "6" and "Email" is shown as the short-password
											// dialog. Any other message is shown as the server
											// sent it.
											if (msg.contains("6")) {
												new ReminderDialog(
														getParent(), "密码过短（最短为6个字符）");
											} else if (msg.contains("Email")) {
												new ReminderDialog(getParent(),
														"邮箱地址无效，请正确输入您的邮箱地址");
											} else {
												new ReminderDialog(getParent(),
														msg);
											}
										} else {
											new ReminderDialog(getParent(),
													"注册失败");
										}
									}
								} else {
									new ReminderDialog(getParent(), "注册失败");
								}
									}
								});
									}
								}.start();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Any view in this window gives the right token, so the back button's token is enough to close
	 * the keyboard for whichever field has focus.
	 */
	private void closeInput() {
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(backBtn.getWindowToken(), 0);
		}
	}

	/**
	 * A touch-down that no child view consumes, such as a tap on empty space, hides the keyboard
	 * of the focused field. The event still goes on to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These page calls are paired with the ones in onPause so the analytics can time this
		// screen.
		MobclickAgent.onPageStart("RegisterActivity"); 
		MobclickAgent.onResume(this);     
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key go back only once. Returning true consumes the key,
		// which SecondTabGroup forwards here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * If the parent is neither LoginGroup nor SecondTabGroup, closing the keyboard is the only
	 * thing that happens.
	 */
	private void back() {
		closeInput();
		ActivityGroup activityGroup = (ActivityGroup) getParent();
		if (activityGroup instanceof LoginGroup) {
			((LoginGroup) activityGroup).backActivity(
					"UserLoginActivity", UserLoginActivity.class);
		} else if (activityGroup instanceof SecondTabGroup) {
			((SecondTabGroup) activityGroup).backActivity(
					"UserLoginActivity", UserLoginActivity.class);
		}
	}

}
