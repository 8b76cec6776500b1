// Host support for Robolectric, not part of the app: lets the real TabHost start its tabs'
// content.
package com.dravibex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
