package com.talranex.view.coustomviews;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour matrices for selected / not selected buttons, and the pressed effect: the background
 * is darkened while the button is touched or has focus.
 */
public class ETButton {
	/** Darkens the background to 60%. */
	public static final float[] ETBUTTON_SELECTED = new float[] {
			0.6f, 0, 0, 0, 0,
			0, 0.6f, 0, 0, 0,
			0, 0, 0.6f, 0, 0,
			0, 0, 0, 1, 0 };

	/** Leaves the background unchanged. */
	public static final float[] ETBUTTON_NOT_SELECTED = new float[] {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0 };

	/**
	 * Touch and focus both come here. A selected view stays darkened even after release or focus
	 * loss.
	 */
	private static void apply(View v, boolean pressed) {
		Drawable bg = v.getBackground();
		// A view without a background is left as it is.
		if (bg == null)
			return;
		// mutate() so drawables loaded from the same resource keep their own filter.
		bg.mutate().setColorFilter(new ColorMatrixColorFilter(pressed || v.isSelected() ? ETBUTTON_SELECTED : ETBUTTON_NOT_SELECTED));
		v.setBackgroundDrawable(bg);
	}

	public static void setButtonFocusChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					apply(v, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					apply(v, false);
					break;
				}
				// Returning false leaves the event to the view's own handling, so clicks still
				// fire.
				return false;
			}
		});
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus also clears the darkening from a press, unless the view is
				// selected.
				apply(v, hasFocus);
			}
		});
	}
}
