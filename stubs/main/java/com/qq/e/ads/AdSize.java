// Stand-in for the GDT ads SDK's AdSize (not served here): only the banner size the pages use.
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
