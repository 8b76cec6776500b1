/*
 * Shows the app's about screen and lets the user reach its contact entries. onCreate loads the six
 * label and value strings on a worker thread, then a message to a main-thread Handler runs
 * initView, which attaches every click and long-click listener. A tap on the fifth or sixth row
 * opens a mail composer. A long press on any of the six rows opens a copy dialog built from the
 * matching label and value. Back navigation and the feedback link go through the hosting tab
 * group, and page timing is reported to the analytics agent on resume and pause.
 */
package com.dravibex.taxfreecar2;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Doubles as the click and long-click listener for every view it wires, telling the sources apart
 * by view id.
 */
public class AboutActivity extends Activity implements View.OnClickListener, View.OnLongClickListener
{
	private ImageView backBtn,freeTaxCarBtn;
	private RelativeLayout relative1,relative2,relative3,relative4,relative5,relative6;
	private TextView question;
	private Handler handler;
	/**
	 * Filled once by initData and read by index in copyDialog, so both arrays must keep the same
	 * order as the six rows.
	 */
	private String[] keys=null;
	private String[] values=null;
	private ClipboardManager clipboard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		clipboard= (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// the handler must exist before the loader thread posts to it
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				initView();
			}
		};
		
		// Listeners are only attached after initData finishes, so no long click can reach
		// copyDialog while keys or values are still null.
		new Thread()
		{
			@Override
			public void run() {
				super.run();
				initData();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	//初始化数据
	private void initData()
	{
		// Index n of keys pairs with index n of values, and onLongClick maps relative1 through
		// relative6 to indices 0 through 5.
		keys=new String[]{getString(R.string.about_website),getString(R.string.about_qq),getString(R.string.about_weixin),getString(R.string.about_weibo),
				getString(R.string.about_mail),getString(R.string.about_coopration)};
		values=new String[]{getString(R.string.about_website_value),getString(R.string.about_qq_value),getString(R.string.about_weixin_value),
				getString(R.string.about_weibo_value),getString(R.string.about_mail_value),getString(R.string.about_coopration_value)};
	}
	private void initView()
	{
		backBtn=(ImageView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		freeTaxCarBtn=(ImageView)findViewById(R.id.freeTaxCarBtn);
		freeTaxCarBtn.setOnClickListener(this);
		question=(TextView)findViewById(R.id.question);
		question.setOnClickListener(this);
		relative1=(RelativeLayout)findViewById(R.id.relative1);
		relative1.setOnClickListener(this);
		relative1.setOnLongClickListener(this);
		relative2=(RelativeLayout)findViewById(R.id.relative2);
		relative2.setOnClickListener(this);
		relative2.setOnLongClickListener(this);
		relative3=(RelativeLayout)findViewById(R.id.relative3);
		relative3.setOnClickListener(this);
		relative3.setOnLongClickListener(this);
		relative4=(RelativeLayout)findViewById(R.id.relative4);
		relative4.setOnClickListener(this);
		relative4.setOnLongClickListener(this);
		relative5=(RelativeLayout)findViewById(R.id.relative5);
		relative5.setOnClickListener(this);
		relative5.setOnLongClickListener(this);
		relative6=(RelativeLayout)findViewById(R.id.relative6);
		relative6.setOnClickListener(this);
		relative6.setOnLongClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		Bundle bundle=null;
		ActivityGroup group;
		// relative1 to relative4 have click listeners but no case here, so a tap on them does
		// nothing and only a long press acts.
		switch(v.getId())
		{
			case R.id.backBtn:
				back();
				break;
			case R.id.freeTaxCarBtn:
				intent.setClass(this, WelcomeActivity.class);
				startActivity(intent);
				// Finishing after the start takes this screen out of the back stack, so Back from
				// the welcome screen does not return here.
				finish();
				break;
			case R.id.relative5:
				// EXTRA_EMAIL is given as a String array because the mail intent expects an array
				// of recipients. Subject and body are left blank for the user to fill in.
				Intent email = new Intent(android.content.Intent.ACTION_SEND);   
				  //设置邮件默认地址  
				   String[] emailReceiver =new String[]{getString(R.string.about_mail_value)};  
				  //设置邮件默认标题  
				  String emailSubject ="";  
				  //设置要默认发送的内容  
				  String emailBody ="";  
				  //设置邮件标题  
				      email .putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);  
				  //设置邮件默认内容  
				      email .putExtra(android.content.Intent.EXTRA_TEXT, emailBody);  
				  //设置邮件地址  
				  email .putExtra(android.content.Intent.EXTRA_EMAIL, emailReceiver);  
				  // The message/rfc822 type steers the system chooser toward mail apps.
				  email .setType( "message/rfc822" );   
				  //调用系统的邮件系统  
				  startActivity(email);  
				break;
			case R.id.relative6:
				Intent cooperation = new Intent(android.content.Intent.ACTION_SEND);   
				  //设置邮件默认地址  
				   String[] cooperationReceiver =new String[]{getString(R.string.about_coopration_value)};  
				  //设置邮件默认标题  
				  String cooperationSubject ="";  
				  //设置要默认发送的内容  
				  String cooperationBody ="";  
				  //设置邮件标题  
				      cooperation .putExtra(android.content.Intent.EXTRA_SUBJECT, cooperationSubject);  
				  //设置邮件默认内容  
				      cooperation .putExtra(android.content.Intent.EXTRA_TEXT, cooperationBody);  
				  //设置邮件地址  
				  cooperation .putExtra(android.content.Intent.EXTRA_EMAIL, cooperationReceiver);  
				  cooperation .setType( "message/rfc822" );   
				  //调用系统的邮件系统  
				  startActivity(cooperation);  
				break;
			case R.id.question:
				// The bundle tags the caller as "AboutActivity", and the launch only happens when
				// the parent is a FristTabGroup. Otherwise the tap is ignored.
				group=(ActivityGroup)getParent();
				bundle=new Bundle();
				bundle.putString("activity", "AboutActivity");
				if(group instanceof FristTabGroup) {
					((FristTabGroup)group).launchActivity("FeedBackActivity", FeedBackActivity.class,bundle);
				}
				break;
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so relative5 and relative6 do not also open the
		// mail composer after the copy dialog appears.
		switch(v.getId())
		{
			case R.id.relative1:
				copyDialog(0);
				break;
			case R.id.relative2:
				copyDialog(1);
				break;
			case R.id.relative3:
				copyDialog(2);
				break;
			case R.id.relative4:
				copyDialog(3);
				break;
			case R.id.relative5:
				copyDialog(4);
				break;
			case R.id.relative6:
				copyDialog(5);
				break;
		}
		return true;
	}
	//长按标签组件后弹出复制提示框
	private void copyDialog(final int position)
	{
		System.out.println("长按复制");
		// The dialog uses the parent activity as its context, because this activity is hosted
		// inside a group.
		AlertDialog.Builder builder=new AlertDialog.Builder(getParent());
		builder.setTitle("复制文本");
		final EditText editText=new EditText(this);
		// For example, a long press on relative3 gives position 2 and shows keys[2]:values[2]. The
		// user may edit this text before it is copied.
		editText.setText(keys[position] + ":" + values[position]);
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The edited text is trimmed, so surrounding spaces the user typed are not copied.
				clipboard.setText(editText.getText().toString().trim());
			}
		});
		builder.setNegativeButton("取消",null);
		builder.create().show();
	}
	private void back()
	{
		ActivityGroup group=(ActivityGroup)getParent();
		if(group instanceof FristTabGroup) {
			((FristTabGroup)group).backActivity("HomeActivity", HomeActivity.class);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Only the first key-down is acted on, so holding Back does not call back() repeatedly.
		// Other keys and repeats go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			back();
			result=true;
		}
		else
			result=super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same name, so the analytics agent can time
		// each visit to this page.
		MobclickAgent.onPageStart("aboutactivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("aboutactivity");
		MobclickAgent.onPause(this);
	}
}
