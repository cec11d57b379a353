/*
 * Binds each LeftSetting to a row and keeps the item, its slider and its value text in step.
 * Dragging writes the slider position back into the item and refreshes the text, and lifting the
 * finger sends the value. The helper methods convert between the item's stored number, the slider
 * position and the value that is shown and sent. They pick the HTTP or UDP meaning from
 * ETGlobal.isHttp on every call. The auto box writes mIsChecked and, for the focus and white
 * balance rows, switches the activity's auto mode.
 */
package com.talranex.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;
import com.talranex.common.network.wifi.ETUDPClient;
import com.talranex.control.UcamActivity;
import com.talranex.model.Protocol;
import com.talranex.model.SyshttpModel;
import com.talranex.model.W5Data;
import com.talranex.model.data.LeftSetting;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the camera settings panel: name, value, slider and the auto box. A slider change is
 * sent to the camera when the finger lifts (HTTP command_ng group 1, or the UDP 0xD3 frame).
 */
public class AdapterListLeft extends BaseAdapter {
	private UcamActivity mActivity;
	private ETUDPClient mClient;
	private SyshttpModel mSyshttpModel;
	private List<LeftSetting> mList;

	public AdapterListLeft(UcamActivity activity, ETUDPClient client, SyshttpModel model, List<LeftSetting> list) {
		mActivity = activity;
		mClient = client;
		mSyshttpModel = model;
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

	/**
	 * HTTP items hold the camera's own value in min..max with step; UDP items hold a slider
	 * position 0..max whose value is position * step + min (as ResetTask and InitTask send it).
	 */
	private static int step(LeftSetting item) {
		return item.mStep > 0 ? item.mStep : 1;
	}

	private static int seekMax(LeftSetting item) {
		// For HTTP, min -64, max 64 and step 2 give a slider of 0..64; for UDP the stored maximum
		// is already the slider's top.
		return ETGlobal.isHttp ? (item.mMaxValue - item.mMinValue) / step(item) : item.mMaxValue;
	}

	private static int seekPos(LeftSetting item) {
		return ETGlobal.isHttp ? (item.mCurrentValue - item.mMinValue) / step(item) : item.mCurrentValue;
	}

	private static void setSeekPos(LeftSetting item, int pos) {
		// Inverse of seekPos for HTTP: position 10 with min -64 and step 2 stores -44.
		item.mCurrentValue = ETGlobal.isHttp ? item.mMinValue + pos * step(item) : pos;
	}

	private static int value(LeftSetting item) {
		// For UDP, position 3 with step 5 and min 10 shows and sends 25.
		return ETGlobal.isHttp ? item.mCurrentValue : item.mCurrentValue * item.mStep + item.mMinValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_left_list_item, parent, false);
		}
		final LeftSetting item = mList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.layout_left_list_item_text_name);
		final TextView value = (TextView) convertView.findViewById(R.id.layout_left_list_item_seek_value);
		SeekBar seek = (SeekBar) convertView.findViewById(R.id.seekbar);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.layout_left_list_item_check);

		name.setText(item.mName);
		value.setText(String.valueOf(value(item)));

		// A recycled row still holds the listener of the item it showed before. Clearing it first
		// keeps setMax and setProgress from writing this row's position into that other item.
		// setMax comes before setProgress so the position is not clamped to the old row's maximum.
		seek.setOnSeekBarChangeListener(null);
		seek.setMax(seekMax(item));
		seek.setProgress(seekPos(item));
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setSeekPos(item, progress);
				value.setText(String.valueOf(value(item)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value goes out once per drag, on release, not on every progress step.
				send(item);
			}
		});

		check.setVisibility(item.mIsHide ? View.GONE : View.VISIBLE);
		check.setChecked(item.mIsChecked);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled by the time onClick runs, so its state is the new
				// one.
				item.mIsChecked = ((CheckBox) v).isChecked();
				if ("Focus (absolute)=".equals(item.mKey)) {
					if (item.mIsChecked)
						mActivity.changeToAutoFouce();
					else
						mActivity.changeToNoAutoFouce();
				} else if ("White Balance Temperature=".equals(item.mKey)) {
					if (item.mIsChecked)
						mActivity.changeToAutoBalance();
					else
						mActivity.changeToNoAutoBalance();
				}
				// Rebinds all rows so any change the activity's auto mode calls made to the list
				// shows.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** Sends the item's current value to the camera; the reply is not used. */
	private void send(LeftSetting item) {
		final int v = value(item);
		if (ETGlobal.isHttp) {
			mSyshttpModel.send("AdapterListLeft", ETGlobal.mHost, Protocol.getCameraSettingParam(item.id, "1", v + ""));
			return;
		}
		// The UDP command is the key followed by the value padded to four digits, so key "Focus
		// (absolute)=" with value 5 gives "Focus (absolute)=0005".
		final String cmd = String.format(Locale.US, item.mKey + "%04d", v);
		// The write and read run on a new thread so the UI thread does not wait on the camera; an
		// exception there is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				W5Data frame = new W5Data(new byte[cmd.length() + 2]);
				frame.SetControlHead((byte) 0xD3);
				frame.SetControlCheckSum(cmd);
				byte[] sendBuf = frame.GetControlData();
				byte[] readBuf = new byte[1500];
				try {
					mClient.write(sendBuf, sendBuf.length);
					mClient.read(readBuf, readBuf.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
