// Stand-in for the GDT ads SDK's banner AdListener (not served here): the callbacks the pages implement.
package com.qq.e.ads;

public interface AdListener {

	void onNoAd();

	void onBannerClosed();

	void onAdReceiv();

	void onAdExposure();

	void onAdClicked();
}
