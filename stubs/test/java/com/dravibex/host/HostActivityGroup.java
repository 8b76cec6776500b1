// Host support for Robolectric, not part of the app: replaces Robolectric's fake ActivityGroup
// so the real LocalActivityManager embeds the pages.
package com.dravibex.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class HostActivityGroup extends HostActivity {
}
