/*
 * Shows a short toast with the given text on the given context.
 */
package com.dravibex.utils;

import android.content.Context;
import android.widget.Toast;

public class EdjTools {
	
	public static void showShortToast(String info,Context context){
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

}
