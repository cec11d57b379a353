package com.talranex.common.image;

import android.view.View;

/** Holds the tap listener type of PhotoView. */
public class PhotoViewAttacher {
	/**
	 * Callback type only; PhotoView calls it on each single tap.
	 */
	public interface OnViewTapListener {
		/** x and y are the tap position in the view. */
		void onViewTap(View view, float x, float y);
	}
}
