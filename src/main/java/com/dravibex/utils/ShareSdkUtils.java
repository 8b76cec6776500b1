/*
 * Builds one plain-text ACTION_SEND intent per share and sends it either straight to a platform's
 * app or through a chooser. Each public method picks a package constant and forwards to share.
 * share fills installedPlatforms through initSharePlatform on first use. Calling initSharePlatform
 * early moves the package scan away from share time and also refreshes the set after apps change.
 */
package com.dravibex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 分享工具类：用系统的 ACTION_SEND 文本分享。对应平台的应用已安装时直接发给该应用，
 * 否则交给系统的选择框。
 */
public class ShareSdkUtils {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String QZONE_PACKAGE = "com.qzone";
	private static final String WECHAT_PACKAGE = "com.tencent.mm"; // 微信和朋友圈
	private static final String SINA_PACKAGE = "com.sina.weibo";
	private static final String RENREN_PACKAGE = "com.renren.mobile.android";

	/**
	 * initSharePlatform probes only these packages, so a new platform must be listed here or it
	 * always falls back to the chooser.
	 */
	private static final String[] PLATFORM_PACKAGES = { QQ_PACKAGE,
			QZONE_PACKAGE, WECHAT_PACKAGE, SINA_PACKAGE, RENREN_PACKAGE };

	/** 已安装的分享平台应用包名；null 表示还没查过 */
	private static Set<String> installedPlatforms;

	/**
	 * 查出哪些分享平台的应用已安装
	 */
	public static void initSharePlatform(Context context) {
		PackageManager pm = context.getPackageManager();
		// Filled locally and assigned at the end, so share never sees a half-filled set from this
		// call.
		Set<String> installed = new HashSet<String>();
		for (String pkg : PLATFORM_PACKAGES) {
			try {
				// getPackageInfo throws NameNotFoundException for an app that is not installed,
				// which simply leaves it out of the set.
				pm.getPackageInfo(pkg, 0);
				installed.add(pkg);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// The set is a snapshot: an app installed later is not seen until this runs again.
		installedPlatforms = installed;
	}

	/** QQ 好友 */
	public static void qqShare(Context context, String title, String titleUrl,
			String text) {
		share(context, QQ_PACKAGE, title, text, titleUrl);
	}

	/** QQ 空间 */
	public static void qqZoneShare(Context context, String title,
			String titleUrl, String text, String site, String siteUrl) {
		share(context, QZONE_PACKAGE, title, text, titleUrl);
	}

	/** 微信好友 */
	public static void wechatShare(Context context, String title, String text) {
		share(context, WECHAT_PACKAGE, title, text, null);
	}

	/** 微信朋友圈 */
	public static void friendsShare(Context context, String title, String text) {
		share(context, WECHAT_PACKAGE, title, text, null);
	}

	/** 新浪微博 */
	public static void sinaShare(Context context, String text) {
		share(context, SINA_PACKAGE, null, text, null);
	}

	/** 人人网 */
	public static void renrenShare(Context context, String title,
			String titleUrl, String text) {
		share(context, RENREN_PACKAGE, title, text, titleUrl);
	}

	private static void share(Context context, String pkg, String title,
			String text, String url) {
		if (installedPlatforms == null) {
			initSharePlatform(context);
		}
		// The text is title, newline, text, space, url, dropping the parts that are null. For
		// example, title "A", text "B" and url "u" give "A\nB u".
		StringBuilder sb = new StringBuilder();
		if (title != null) {
			sb.append(title).append('\n');
		}
		// text is appended even when null, and StringBuilder then writes the four characters null.
		sb.append(text);
		if (url != null) {
			sb.append(' ').append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		// Only an installed package gets the direct route; every other case goes to the chooser.
		if (installedPlatforms.contains(pkg)) {
			intent.setPackage(pkg);
			try {
				start(context, intent);
				return;
			} catch (ActivityNotFoundException e) {
				// 该应用不接收文本分享，改用选择框
				intent.setPackage(null);
			}
		}
		// A null title, as sinaShare passes, gives the chooser no heading.
		start(context, Intent.createChooser(intent, title));
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
