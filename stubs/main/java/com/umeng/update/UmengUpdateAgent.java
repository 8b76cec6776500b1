// Stand-in for the Umeng update SDK's UmengUpdateAgent (not served here).
// There is no update service in this build: update does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
