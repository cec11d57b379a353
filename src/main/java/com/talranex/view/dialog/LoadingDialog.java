/*
 * A dialog in the custom style whose single text view is set before each show.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talranex.android.R;

/** A "please wait" dialog showing one line of text. */
public class LoadingDialog extends Dialog {
	TextView text;

	public LoadingDialog(Context context) {
		super(context, R.style.customDialog);
		setContentView(R.layout.dailog_loading);
		text = (TextView) findViewById(R.id.loading_text);
	}

	/**
	 * The message is set first, so the dialog does not appear with the old text.
	 */
	public void show(String msg) {
		text.setText(msg);
		show();
	}
}
