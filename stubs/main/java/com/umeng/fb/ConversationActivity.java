// Stand-in for the Umeng feedback SDK's ConversationActivity (not served here).
// The app only uses its class name as a log tag; the app's own FeedBackActivity is the feedback page.
package com.umeng.fb;

import android.app.Activity;

public class ConversationActivity extends Activity {
}
