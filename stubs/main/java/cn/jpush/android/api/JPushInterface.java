// Stand-in for the JPush SDK's JPushInterface (not served here).
// There is no push service in this build: init does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}
}
