// Host support for Robolectric, not part of the app: getParent() answers the real parent that
// the framework set, so a page embedded in an ActivityGroup reaches its group.
package com.dravibex.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
