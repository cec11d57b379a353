package com.talranex.view.coustomviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the full photo view. */
public class ShowPhotoViewPager extends ViewPager {
	/**
	 * Only the (Context, AttributeSet) constructor, the one used by layout inflation.
	 */
	public ShowPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
