/*
 * Shows the email-and-password login page inside a parent ActivityGroup, checks both fields, and
 * sends them through ApiHelper.login on a background thread. The reply is handled on the UI
 * thread. On code 4000 the email, token, uid, expire date and password are saved to the "userInfo"
 * preferences and copied into Constants.userInfo, Constants.isLogined is set, and MainActivity is
 * started while this page finishes. The register and find-password buttons ask the hosting group
 * to launch the next page. Dialogs are built on getParent() because the page runs inside a group.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.Database;
import com.dravibex.model.ReminderDialog;
import com.dravibex.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginActivity extends Activity implements View.OnClickListener {
	
	private ImageView backBtn;//返回按钮
	private ImageView registerBtn;//注册新用户按钮
	private TextView findPsdBtn;//找回密码按钮
	private ImageView userLoginBtn;//用户登录按钮
	private EditText userEmail;//用户邮箱
	private EditText userPsd;//用户密码
	
	private static final String tag = "UserLoginActivity";
	
	/**
	 * Used inside the nested Runnable in onClick to open preferences, where this would refer to
	 * the Runnable.
	 */
	Context context=this;
	Database database=new Database(this);
	/**
	 * Assigned only after a successful login and stays null until then.
	 */
	SharedPreferences preferences;
	
	/**
	 * Set in onCreate, so closeInput and onTouchEvent must not run before onCreate.
	 */
	private InputMethodManager imm;//输入管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Must follow setContentView, since findViewById searches the layout set just above.
		initView();
		// Only warns; the page stays usable offline, and pressing login still tries the network.
		checkNet();
	}

	private void checkNet(){
		if (!NetUtils.isNetConnected(this)) {
			// getParent() is null when the activity is not embedded, so this page is expected to
			// run inside an ActivityGroup.
			AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
			builder.setTitle("设置网络连接");
			builder.setMessage("您还没打开网络连接，请设置打开网络在进行登陆!");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));					
				}
			});
			// A null listener makes the cancel button just dismiss the dialog.
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}
	/**
	 * 关闭输入法
	 */
	private void closeInput(){
		// backBtn's window token serves for the whole layout, because all its views share one
		// window.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(backBtn.getWindowToken(), 0);
		}
	}
	/**
	 * 任意点击界面，隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only to the first touch of a gesture, so a drag does not repeat the hide request.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Both checks keep a null token from being passed when nothing holds focus.
			if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume are paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart("UserLoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserLoginActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		backBtn=(ImageView) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		registerBtn=(ImageView) this.findViewById(R.id.registerUserBtn);
		registerBtn.setOnClickListener(this);
		findPsdBtn=(TextView) this.findViewById(R.id.findPsdBtn);
		findPsdBtn.setOnClickListener(this);
		userLoginBtn=(ImageView) this.findViewById(R.id.userLoginBtn);
		userLoginBtn.setOnClickListener(this);
		// The two text fields get no listener; they are read only when the login button is
		// pressed.
		userEmail=(EditText) this.findViewById(R.id.userEmail);
		userPsd=(EditText) this.findViewById(R.id.userPsd);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first down event of a held back key navigates, so holding the key does not
			// start MainActivity again and again; auto-repeats get the default handling.
			if(event.getRepeatCount() == 0){
				back();
				result=true;
			}else{
				result=super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result=super.onKeyDown(keyCode, event);
			break;
		}
		return result; //返回为true 按键事件就处理完成
	}
	/**
	 * 点击返回按钮，跳转到主页显示界面
	 */
	private void back(){
		Intent intent=new Intent();
		// The parent is used as the source context, then finish() removes this page so it does not
		// stay beneath MainActivity.
		intent.setClass(getParent(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, whichever button was hit.
		closeInput();
		final Intent intent=new Intent();
		// LoginGroup hosts this page, or SecondTabGroup when the buy-car tab opens it without a
		// login.
		ActivityGroup group=(ActivityGroup) getParent();
		switch(v.getId()){
		case R.id.backBtn:
			back();
			break;
		case R.id.registerUserBtn:
			// If the group is neither of these two types, the click does nothing.
			if(group instanceof LoginGroup){
				((LoginGroup) group).launchActivity("RegisterActivity", RegisterActivity.class, null);
			}else if(group instanceof SecondTabGroup){
				((SecondTabGroup) group).launchActivity("RegisterActivity", RegisterActivity.class, null);
			}
			break;
		case R.id.findPsdBtn:
			if(group instanceof LoginGroup){
				((LoginGroup) group).launchActivity("FindPsdActivity", FindPsdActivity.class, null);
			}else if(group instanceof SecondTabGroup){
				((SecondTabGroup) group).launchActivity("FindPsdActivity", FindPsdActivity.class, null);
			}
			break;
		case R.id.userLoginBtn://用户登录，邮箱+密码登录
			// The email is trimmed but the password is sent as typed, so leading or trailing
			// spaces in it count.
			final String email=userEmail.getText().toString().trim();
			final String psd=userPsd.getText().toString();
			// Each failed check breaks out of the switch before any request is built.
			if(email.equals("")){
				new ReminderDialog(getParent(),"请您输入邮箱地址");
				break;
			}else{
				//判断邮箱地址是否合法，正则匹配
				Pattern pattern=Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");
				// matches() needs the whole string to fit. Example: a.b-c@x-y.com passes (a, .b,
				// -c, @, x, -y, .com). a@b fails because the domain must end in a dot part, and
				// a@@x.com fails on the second @.
				Matcher matcher=pattern.matcher(email);
				if(!matcher.matches()){
					new ReminderDialog(getParent(),"邮箱地址无效，请填写您注册时使用的邮箱地址");
					break;
				}
			}
			if(psd.equals("")){
				new ReminderDialog(getParent(),"请您输入密码");
				break;
			}
			final Map<String, String> params=new HashMap<String, String>();
			params.put("email", email);
			params.put("password", psd);
			// The request runs off the main thread; its answer is handled back on it.
			new Thread(){
				@Override
				public void run() {
			// Runs on the worker thread; a null result is treated as failure below.
			final PostResponseInfo responseInfo=ApiHelper.login(params);
			// Preferences, Constants and the dialogs are touched next, so the result is handled
			// back on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			if(responseInfo!=null){
				// 4000 is the same success code JsonParse.postJsonParse checks before it reads
				// token, uid and expire_date.
				if(responseInfo.getCode()==4000){//登录成功
					preferences=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("email", email);
					editor.putString("token", responseInfo.getToken());
					editor.putInt("uid", responseInfo.getUid());
					editor.putInt("expire_date", responseInfo.getExpireDate());
					editor.putString("psd", psd);
					// commit writes synchronously, so the values are stored before MainActivity
					// starts.
					editor.commit();
					
					// Created only when absent, otherwise updated in place, so any other fields it
					// already holds are kept.
					if(Constants.userInfo==null){
						Constants.userInfo=new PostResponseInfo();
					}
					Constants.userInfo.setToken(responseInfo.getToken());
					Constants.userInfo.setUid(responseInfo.getUid());
					Constants.userInfo.setExpireDate(responseInfo.getExpireDate());
					Constants.userInfo.setPsd(psd);
					Constants.isLogined=true;
					
					//返回主页
					intent.setClass(getParent(), MainActivity.class);
					// Reuses the intent made at the top of onClick, which is why it is final.
					startActivity(intent);
					finish();
				}else{
					if(responseInfo.getMsg()!=null){
						// The server's generic failure text is replaced with a wrong-password
						// hint; any other message is shown as sent.
						if(responseInfo.getMsg().equals("登录失败")){
							new ReminderDialog(getParent(),"密码输入错误，请确认后重新输入");
						}else{
							new ReminderDialog(getParent(),responseInfo.getMsg());
						}
					}else{
						// A reply without msg falls back to a generic failure text, as does a null
						// response below.
						new ReminderDialog(getParent(),"登录失败");
					}
				}
			}else{
				new ReminderDialog(getParent(),"登录失败");
			}
				}
			});
				}
			}.start();
			break;
			default:
				break;
		}
	}

}
