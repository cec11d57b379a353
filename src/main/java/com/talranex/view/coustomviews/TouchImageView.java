package com.talranex.view.coustomviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The help image; HelpActivity scrolls it with its own touch listener. */
public class TouchImageView extends ImageView {
	/**
	 * Only the (Context, AttributeSet) constructor, the one used by layout inflation.
	 */
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
