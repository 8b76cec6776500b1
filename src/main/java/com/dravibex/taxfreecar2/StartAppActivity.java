/*
 * Decides where the app goes at launch. On the first run, when "config" has no "firstOpen" value,
 * it saves the flag, opens WelcomeActivity and finishes. On later runs it logs in again with the
 * saved email and password if a uid is stored and Constants.firstShow is still set. It then fades
 * in a splash image over two seconds and opens MainActivity when the fade ends. The login writes
 * its result back to "userInfo" and Constants, as RegisterActivity does.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dravibex.domain.PostResponseInfo;
import com.dravibex.model.ApiHelper;
import com.dravibex.model.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StartAppActivity extends Activity {
	
	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("config",
				MODE_PRIVATE);
		// The "false" default makes a missing key count as the first open. After this branch the
		// stored value is "true".
		if (sharedPreferences.getString("firstOpen","false")
				.equals("false")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("firstOpen", "true");
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so going back from the welcome screen does not return
			// here.
			finish();
		}else {
			sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
			// A uid of 0 is the default and means no account is saved. RegisterActivity writes a
			// real uid after a successful registration.
			int uid = sharedPreferences.getInt("uid", 0);
			if (uid!=0) {
				// The flag is cleared after one login, so later creations of this activity in the
				// same process skip the login.
				if (Constants.firstShow) {
					login();
					Constants.firstShow = false;
				}
			}
			
			// The window feature is requested before setContentView, as Android requires, and only
			// on this branch, which shows content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(   
			        WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.start_app);
			ImageView img = (ImageView) findViewById(R.id.img);
			// The image goes from half to full opacity over 2000 ms, and its end starts
			// MainActivity.
			AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
			animation.setDuration(2000);
			img.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent();
					intent.setClass(StartAppActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StartAppActivity"); 
		MobclickAgent.onResume(this);     
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StartAppActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs synchronously inside onCreate, so the splash layout is built only after the login
	 * returns. It sends the saved email and password under the same keys that RegisterActivity
	 * uses.
	 */
	private void login(){
		SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String mail = preferences.getString("email", "");
		String psd = preferences.getString("psd", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("email", mail);
		params.put("password", psd);
		PostResponseInfo data = ApiHelper.login(params);
		// The email and password are written back unchanged next to the new token, uid and expiry,
		// so the next launch can log in the same way.
		SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		editor.putString("email",mail);
		editor.putString("token", data.getToken());
		editor.putInt("uid", data.getUid());
		editor.putInt("expire_date", data.getExpireDate());
		editor.putString("psd",psd);
		editor.commit();
		if (Constants.userInfo==null) {
			Constants.userInfo = new PostResponseInfo();
		}
		Constants.userInfo.setToken(data.getToken());
		Constants.userInfo.setUid(data.getUid());
		Constants.userInfo.setExpireDate(data.getExpireDate());
		Constants.userInfo.setPsd(psd);
		Constants.isLogined = true;
	}
	
}
