/*
 * Shows each RightDip's name with a radio button checked from its mIsRadio flag. A tap rewrites
 * the flags on the shared list and redraws every row.
 */
package com.talranex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.model.data.RightDip;

import java.util.List;

/**
 * Rows of the resolution panel; a tap on a row marks that resolution alone (mIsRadio).
 */
public class AdapterListRight extends BaseAdapter {
	private Context mContext;
	private List<RightDip> mList;

	public AdapterListRight(Context context, List<RightDip> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_right_list_item, parent, false);
		}
		// Each bind attaches a fresh click listener, so a recycled row always carries its current
		// position.
		RightDip dip = mList.get(position);
		((TextView) convertView.findViewById(R.id.layout_right_list_item_text_name)).setText(dip.mName);
		((RadioButton) convertView.findViewById(R.id.layout_right_list_item_radio)).setChecked(dip.mIsRadio);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping row 2 of four leaves the flags false, false, true, false, so exactly one
				// row is chosen whatever the flags held before.
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).mIsRadio = (i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
