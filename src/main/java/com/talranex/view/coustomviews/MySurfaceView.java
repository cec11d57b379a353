package com.talranex.view.coustomviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

/**
 * A SurfaceView that draws frames given to setBitmap (scaled to fit, centred, on black) and calls
 * onClick() on a tap. Subclasses register it as their holder's callback.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private final Paint mFramePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float mDownX, mDownY;

	public MySurfaceView(Context context) {
		super(context);
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index bits before the action is compared.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// The down event must be consumed, or the up that ends the tap is never delivered.
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A tap is an up within touch slop of the down point on both axes. A drag ends without
			// onClick.
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop)
				onClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** Called on a tap. */
	public void onClick() {
	}

	/** Draws one frame on the surface; does nothing while the surface cannot be locked. */
	public void setBitmap(Bitmap bm) {
		SurfaceHolder holder = getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		try {
			// The whole frame fits inside the view. Example: view 800x480 and frame 640x480 give
			// scale min(1.25, 1.0) = 1.0, drawn 640x480 at left 80, top 0.
			float scale = Math.min(getWidth() * 1.0f / bm.getWidth(), getHeight() * 1.0f / bm.getHeight());
			float w = bm.getWidth() * scale;
			float h = bm.getHeight() * scale;
			float left = (getWidth() - w) / 2;
			float top = (getHeight() - h) / 2;
			// Black fills the bars around the frame. The whole surface is redrawn for each frame.
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(bm, null, new RectF(left, top, left + w, top + h), mFramePaint);
		} finally {
			// The canvas is posted even if drawing throws; otherwise the surface would stay
			// locked.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The callbacks are empty here; subclasses override them.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
