// Host support for Robolectric, not part of the app: replaces Robolectric's detached TabHost so
// the real TabActivity runs.
package com.dravibex.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class HostTabActivity extends HostActivity {
}
