/*
 * Lists IP address strings in a dialog, reports the one the user taps through OnOk and then
 * closes. makeText builds the dialog with the Context constructor and passes the list and callback
 * to setIps. It then sets a hint, using a no-results string when the list is null or empty, and
 * shows the dialog. The inner adapter reads ips and onOk from the dialog each time it draws a row
 * or handles a tap.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talranex.android.R;

import java.util.List;

public class SearchWifiIpDialog extends Dialog {
	Context context;
	private ListView list;
	TextView tv;
	MyAdapter mMyAdapter;
	public interface OnOk {
		public abstract void onOk(String ip);
	}
	
	OnOk onOk;

	/**
	 * Only this constructor calls init; the others leave list, tv and the adapter null, so setIps
	 * and setHint would fail on them.
	 */
	public SearchWifiIpDialog(Context context) {
		super(context, R.style.custom);
		this.context = context;
		init();
	}

	public SearchWifiIpDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public SearchWifiIpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void init() {
		this.setContentView(R.layout.dialog_list);
		list = (ListView) this.findViewById(R.id.list);
		tv = (TextView) this.findViewById(R.id.hint);
		mMyAdapter = new MyAdapter();
		list.setAdapter(mMyAdapter);
	}
	
	private List<String> ips;
	
	/**
	 * Stores the caller's list reference and asks the adapter to redraw; later edits to that list
	 * show only after another notify.
	 */
	public void setIps(List<String> ips, OnOk onOk){
		this.onOk = onOk;
		this.ips = ips;
		mMyAdapter.notifyDataSetChanged();
	}
	
	public void setHint(String text){
		tv.setText(text);
	}

	public static void makeText(Context mcontext,String hint, List<String> ips, OnOk onOk) {
		SearchWifiIpDialog m = new SearchWifiIpDialog(mcontext);
		m.setIps(ips, onOk);
		m.setCanceledOnTouchOutside(true);
		if(ips == null || ips.size() == 0)
			m.setHint(mcontext.getResources().getString(R.string.search_result_hint_no));
		else
			m.setHint(hint);
		m.show();
	}
	
	/**
	 * Same as the four-argument form, with the default search-result hint.
	 */
	public static void makeText(Context mcontext, List<String> ips, OnOk onOk) {
		makeText(mcontext, mcontext.getResources().getString(R.string.search_result_hint), ips, onOk);
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never called for it.
			return ips == null ? 0 : ips.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the text and the click listener are set again on every call,
			// and a reused row reports its new IP.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(ips.get(position));
			// Tapping an entry reports its IP and closes the dialog
			name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onOk != null)
						onOk.onOk(((TextView)v).getText().toString());
					dismiss();
				}
			});
			return convertView;
		}
		
	}
}
