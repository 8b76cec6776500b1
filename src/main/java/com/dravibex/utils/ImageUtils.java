/*
 * Gives a view a pressed or focused highlight by putting a ColorMatrix filter on its image
 * drawable, or on its background when it has no drawable. highlight installs one touch listener
 * and one focus listener, and both switch between the brightening matrix and the identity matrix.
 */
package com.dravibex.utils;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 按钮高亮工具类，使用 ColorMatrix 颜色过滤
 */
public class ImageUtils {

	/** ColorMatrix 灰色和选中状态亮度 */
	public static final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, 50, 0,
		1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0 };
	/**
	 * Identity 4x5 matrix with zero offsets, which undoes BT_SELECTED. In BT_SELECTED the
	 * fifth-column offsets of 50 raise red, green and blue by 50 each, so a channel value of 100
	 * becomes 150, capped at 255.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0,
		0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	/** 被点中的区域变亮 */
	public static void highlight(View button) {
		// Replaces any touch or focus listener the view already had.
		button.setOnTouchListener(new TouchListener());
		button.setOnFocusChangeListener(new FocusChangeListener());
	}

	static class TouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
					((ImageView) v).getDrawable().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
				} else {
					// A view without an image drawable must have a background here, since
					// getBackground() is used directly.
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
					// Setting the same background again makes the view redraw with the new filter.
					v.setBackgroundDrawable(v.getBackground());
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ACTION_CANCEL is handled as well, so a gesture taken over by a parent does not
				// leave the button bright.
				if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
					((ImageView) v).getDrawable().setColorFilter(
							new ColorMatrixColorFilter(BT_NOT_SELECTED));
				} else {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_NOT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	}

	static class FocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
					((ImageView) v).getDrawable().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
				} else {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
			} else {
				if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
					((ImageView) v).getDrawable().setColorFilter(
							new ColorMatrixColorFilter(BT_NOT_SELECTED));
				} else {
					v.getBackground().setColorFilter(
							new ColorMatrixColorFilter(BT_NOT_SELECTED));
					v.setBackgroundDrawable(v.getBackground());
				}
			}
		}
	}
}
