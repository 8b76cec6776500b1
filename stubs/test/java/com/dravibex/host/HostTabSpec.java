// Host support for Robolectric, not part of the app: lets the real TabSpec set its content.
package com.dravibex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
