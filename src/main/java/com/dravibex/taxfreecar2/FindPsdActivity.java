/*
 * Collects an email address, checks it locally, and sends a password reset request through
 * ApiHelper.findPsd, reporting every outcome in a ReminderDialog on the parent group. The keyboard
 * is shown on creation and hidden on any button tap or screen touch. Back navigation returns to
 * the login screen through whichever group hosts this activity.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravibex.domain.FindPsdInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.ReminderDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Password reset request screen, hosted inside a LoginGroup (or SecondTabGroup, see back()).
 */
public class FindPsdActivity extends Activity implements View.OnClickListener{
	private ImageView backBtn;
	private InputMethodManager imm;
	private EditText registerMail;
	private Button sumbit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_psd);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Brings up the soft keyboard as soon as the page opens.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		backBtn = (ImageView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		registerMail = (EditText)findViewById(R.id.registerMail);
		sumbit = (Button)findViewById(R.id.sumbit);
		sumbit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Runs before the switch, so the keyboard is hidden for both buttons.
		closeInput();
		switch (view.getId()) {
		case R.id.backBtn:
			back();
			break;
		case R.id.sumbit:
			String email = registerMail.getText().toString();
			if(email.equals("")){
				new ReminderDialog(this.getParent(), "没有填写邮箱地址");			
			}else{
				Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
				Matcher matcher = pattern.matcher(email);
				if(!matcher.matches()){
					new ReminderDialog(this.getParent(), "邮箱地址不符合规范");	
				}else{
					Map<String, String> params = new HashMap<String, String>();
					params.put("email", email);
					// The request runs on the calling UI thread, and code 4000 counts as success;
					// any other code shows the server's own message.
					FindPsdInfo info = ApiHelper.findPsd(params);
					if(info != null){
						if(info.getCode() == 4000){
							new ReminderDialog(this.getParent(), "我们已经将验证邮件发往您的邮箱地址，请稍后检查您的邮箱。");	
						}else{
							new ReminderDialog(this.getParent(), info.getMsg());	
						}
					}else{
						new ReminderDialog(this.getParent(), "提交失败");	
					}
				}	
			}
			break;
		default:
			break;
		}
	}
	
	private void closeInput() {
		if (imm.isActive()) {
			// Uses backBtn's window token, which covers the whole window of this activity.
			imm.hideSoftInputFromWindow(backBtn.getWindowToken(), 0);
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch on the page outside a view that handles it hides the keyboard on ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
			}
		} 
		return super.onTouchEvent(event);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The first BACK press is consumed and returns to the login screen; repeats and other keys
		// get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {	
			back();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void back(){
		// LoginGroup hosts this page, or SecondTabGroup when the buy-car tab opens it without a
		// login.
		ActivityGroup group = (ActivityGroup)this.getParent();
		if (group instanceof LoginGroup) {
			((LoginGroup) group).backActivity("UserLoginActivity", UserLoginActivity.class);
		} else if (group instanceof SecondTabGroup) {
			((SecondTabGroup) group).backActivity("UserLoginActivity", UserLoginActivity.class);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("findpsdactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("findpsdactivity");
		MobclickAgent.onPause(this);
	}
	
	
}
