/*
 * Routes every touch through a GestureDetector instead of ImageView's own handling, so a single
 * tap reports its position to the listener set with setOnViewTapListener.
 */
package com.talranex.common.image;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An ImageView whose tap calls its OnViewTapListener. */
public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnViewTapListener mTapListener;
	private final GestureDetector mDetector;

	public PhotoView(Context context) {
		super(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming to this view;
				// without it no tap would be seen.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null)
					mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}
}
