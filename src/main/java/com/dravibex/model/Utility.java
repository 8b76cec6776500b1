/*
 * Measures each adapter row off-screen and writes the sum into the ListView's layout params. The
 * height is fixed at call time, so it must be called after the adapter is set and again after the
 * data changes.
 */
package com.dravibex.model;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面工具类
 */
public class Utility {

	/**
	 * 把 ListView 的高度设为所有行测得的高度与分隔线之和，使嵌在滚动页面里的列表显示全部行
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// 列表已有宽度时按该宽度测量，让换行的文字算进行高
		int widthSpec = listView.getWidth() > 0 ? MeasureSpec.makeMeasureSpec(
				listView.getWidth(), MeasureSpec.EXACTLY) : MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// An unspecified height lets each row report its natural height.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// Passing null as the recycled view inflates a fresh row for every position, one
			// inflation per item.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		// Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 2 × 2 =
		// 154.
		if (count > 1) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		// This relies on the list already having layout params, which it has once it is attached
		// to a parent.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

}
