/*
 * Shows alert dialogs in two ways. The constructor builds and shows a titled message whose OK
 * button only closes it. LoginDialog shows a fixed notice whose OK button sends the user to
 * LoginGroup.
 */
package com.dravibex.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravibex.taxfreecar2.LoginGroup;

public class ReminderDialog {

	public ReminderDialog(Context context, String mes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(mes);
		builder.setPositiveButton("确定", null);
		AlertDialog ad = builder.create();
		ad.show();
	}

	public static void LoginDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您已在其他设备上登录，要在这台设置上继续使用请重新登录！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(context, LoginGroup.class);
				context.startActivity(intent);
				// Finishing the calling activity after starting LoginGroup removes it from the
				// back stack, so Back does not return to it.
				context.finish();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
}
