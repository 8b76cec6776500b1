// Stand-in for the GDT ads SDK's banner AdView (not served here).
// A plain View the pages add to their banner containers. There is no ad service in this build:
// fetchAd hides the view and answers onNoAd.
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onNoAd();
		}
	}
}
