/*
 * Shows a horizontal row of 15 dp dots with one highlighted, built by init whenever
 * ETVersion.getZoomIndicationVisible() allows it.
 */
package com.talranex.view.coustomviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.talranex.android.R;
import com.talranex.common.tools.ETVersion;

public class RoomLevelIndicate extends LinearLayout {
	Context mContext = null;
	int w = 0;
	int h = 0;

	public RoomLevelIndicate(Context context) {
		super(context);
		this.mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		w = dip2px(context, 15);
		h = dip2px(context, 15);
		init(3, 0);
	}
	
	public void init(int total, int position) {
		if (ETVersion.getZoomIndicationVisible()) {
			// position = 0,1,2,3,...
			total += 1;
			// Example: init(3, 5) makes 4 dots and selects the last one, index 3. A negative
			// position uses its absolute value.
			int realtotal = Math.max(1, total);
			int realposition = Math.min(realtotal - 1, Math.abs(position));
			removeAllViews();
			for (int i = 0; i < realtotal; i++) {
				View view = new View(mContext);
				if (i == realposition)
					view.setBackgroundResource(R.drawable.circle_selected);
				else
					view.setBackgroundResource(R.drawable.circle_unselected);
				LayoutParams lp = new LayoutParams(w, h);
				// The gap is a quarter of a dot. At density 2, dots are 30 px and the gap is 7 px.
				lp.leftMargin = w / 4;
				addView(view, lp);
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 15 dp at density 2.0 gives (int) 30.5, which
		// is 30.
		return (int) (dpValue * scale + 0.5f);
	}
}
