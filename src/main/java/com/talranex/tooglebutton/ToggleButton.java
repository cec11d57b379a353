/*
 * Holds one on/off flag that onDraw draws from the view's height: the track's ends are
 * half-circles, and the spot sits one half-height in from the left or right edge. Colours and
 * border width come from XML attributes, with built-in defaults. performClick flips the flag,
 * redraws and notifies the listener with the new value.
 */
package com.talranex.tooglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talranex.android.R;

/**
 * An on/off switch drawn as a rounded track with a round spot: on = filled track, spot right;
 * off = outlined track, spot left. A tap flips it and tells the listener; setToggleOn/Off only
 * set the state.
 */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private int onColor = 0xff4ebb7f;
	private int offColor = 0xffffffff;
	private int offBorderColor = 0xffdadbda;
	private int spotColor = 0xffffffff;
	private int borderWidth;
	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A default border of 2dp, kept unless the bordersWidth attribute sets one.
		borderWidth = Util.dpToPx(2, getResources());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		onColor = a.getColor(R.styleable.ToggleButton_onColor, onColor);
		offColor = a.getColor(R.styleable.ToggleButton_offColor, offColor);
		offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
		spotColor = a.getColor(R.styleable.ToggleButton_spotColor, spotColor);
		borderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_bordersWidth, borderWidth);
		a.recycle();
		// Clickable so that taps reach performClick.
		setClickable(true);
	}

	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	@Override
	public boolean performClick() {
		// Flipped before the listener call, so the listener receives the state just drawn.
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null)
			listener.onToggle(toggleOn);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(toggleOn ? onColor : offBorderColor);
		canvas.drawRoundRect(rect, r, r, paint);
		// When off, the border-coloured fill is inset by borderWidth and filled again with
		// offColor, leaving a ring borderWidth wide.
		if (!toggleOn) {
			rect.inset(borderWidth, borderWidth);
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, r - borderWidth, r - borderWidth, paint);
		}
		// For width 100, height 40 and border 4: r is 20, and the spot centre is at x 80 when on
		// or x 20 when off, with radius 16.
		float spotX = toggleOn ? getWidth() - r : r;
		paint.setColor(spotColor);
		canvas.drawCircle(spotX, r, r - borderWidth, paint);
		// When off, the spot gets a border-coloured outline so it stands out from the track.
		if (!toggleOn) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(offBorderColor);
			canvas.drawCircle(spotX, r, r - borderWidth, paint);
		}
	}
}
