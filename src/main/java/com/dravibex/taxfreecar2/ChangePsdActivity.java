/*
 * Changes the signed-in user's password. The three input fields are checked in a fixed order, and
 * the first failed check shows a ReminderDialog and stops. When all checks pass,
 * ApiHelper.changePsd is called with the new password. A result code of 4000 updates the in-memory
 * user and the saved "userInfo" preferences, then shows a dialog whose OK button returns to the
 * user center. Dialogs use getParent() as their context because the activity runs embedded in
 * ThridTabGroup.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.dravibex.model.ReminderDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ChangePsdActivity extends Activity implements OnClickListener {
	private ImageView backBtn;
	private EditText initialPsdEt;
	private EditText newPsdEt;
	private EditText newPsd2Et;
	private Button sumbit;
	/**
	 * Set in onCreate; closeInput also needs sumbit, so initView must run before any click
	 * arrives.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.change_psd);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		
	}
	private void initView(){
		backBtn = (ImageView)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		initialPsdEt = (EditText)this.findViewById(R.id.initialPsd);
		newPsdEt = (EditText)this.findViewById(R.id.newPsd);
		newPsd2Et = (EditText)this.findViewById(R.id.newPsd2);
		sumbit = (Button)this.findViewById(R.id.sumbit);
		sumbit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Runs before the switch, so the keyboard is hidden for both back and submit.
		closeInput();
		switch(v.getId()){
			case R.id.backBtn:
				back();
			break;
			case R.id.sumbit:
				String initialPsd= initialPsdEt.getText().toString();
				String newPsd= newPsdEt.getText().toString();
				String newPsd2= newPsd2Et.getText().toString();
				// The old-password check only runs when logged in; otherwise it is skipped and the
				// request carries no uid or token.
				if(Constants.userInfo!=null){//已登录
					if (!initialPsd.equals(Constants.userInfo.getPsd())) {
						new ReminderDialog(getParent(), "原密码输入错误");
						return;
					}
				}
				// Example: old "abc123" with new "abc123" twice passes this match but fails the
				// next check as unchanged. New "12345" twice fails the length check. Mismatched
				// short entries report the mismatch first, because matching is checked before
				// length.
				if(!newPsd.equals(newPsd2)){
					new ReminderDialog(getParent(), "两次输入密码不一致");
					return;
				}
				if (newPsd.equals(initialPsd)) {
					new ReminderDialog(getParent(), "新密码与原密码一致，请输入新的密码");
					return;
				}
				if (newPsd.length() < 6) {
					new ReminderDialog(getParent(), "请输入六位数以上的新密码");
					return;
				}
				// "password" is always sent; uid and token are added only when logged in.
				Map<String, String> params = new HashMap<String, String>();
				params.put("password", newPsd);
    			if(Constants.userInfo!=null){//已登录
    				params.put("uid", Integer.toString(Constants.userInfo.getUid()));
    				params.put("token", Constants.userInfo.getToken());
    			}
    			PostResponseInfo postInfo = ApiHelper.changePsd(params);
    			// A null response and any code other than 4000 both show the same failure message.
    			if(postInfo!=null){
    				if (postInfo.getCode()==4000) {
    					// Stores the new password in memory and under "psd" in preferences, so the
    					// old-password check at the next change compares against it; commit writes
    					// synchronously.
    					Constants.userInfo.setPsd(newPsd);
    					SharedPreferences settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    					settings.edit().putString("psd", newPsd).commit();
    					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    					builder.setTitle("提示");
    					builder.setMessage("修改密码成功");
    					// Navigation back happens only after the user confirms the success dialog.
    					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							back();
    						}
    					});
    					AlertDialog alertDialog = builder.create();
    					alertDialog.show();
    				}else{
       					new ReminderDialog(getParent(), "修改密码失败");
    				}
    			}else{
   					new ReminderDialog(getParent(), "修改密码失败");
    			}
				break;
		}
	}
	/**
	 * 关闭软键盘
	 */
	private void closeInput(){
  		// Hides the keyboard only while the input method reports itself active.
  		if(imm.isActive()){
  			imm.hideSoftInputFromWindow(sumbit.getWindowToken(), 0);
  		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Handles only the first back-key event; repeats and other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
  			back();
  			flag = true;
  		} else {
  			flag = super.onKeyDown(keyCode, event);
  		}
		return flag;
	}
	/**
	 * Returns to UserCenterActivity through ThridTabGroup; any other parent makes this a no-op.
	 */
	private void back(){
  		ActivityGroup group= (ActivityGroup)this.getParent();//获得当前Activity的父Activity
        if(group instanceof ThridTabGroup){
        	((ThridTabGroup)group).backActivity("UserCenterActivity", UserCenterActivity.class);
        }
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one ended in onPause.
		MobclickAgent.onPageStart("changepsdactivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("changepsdactivity");
		MobclickAgent.onPause(this);
	}
}
