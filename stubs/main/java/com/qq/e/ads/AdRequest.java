// Stand-in for the GDT ads SDK's AdRequest (not served here): an empty request.
package com.qq.e.ads;

public class AdRequest {
}
