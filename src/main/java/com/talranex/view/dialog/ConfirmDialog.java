/*
 * Wraps the custom confirm layout. The caller sets the texts and the OK action through config, can
 * show the text field with toggleInput, and reads its text with getInput.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talranex.android.R;

/**
 * Title, message, an optional text input, Cancel (closes) and OK (the caller's listener, which
 * closes the dialog itself when it is done).
 */
public class ConfirmDialog extends Dialog {
	TextView title, message;
	EditText input;
	Button cancel, ok;

	public ConfirmDialog(Context context) {
		super(context, R.style.customDialog);
		setContentView(R.layout.dp_confirm_dialog);
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		input = (EditText) findViewById(R.id.input);
		// The left button is Cancel and the right one is OK.
		cancel = (Button) findViewById(R.id.left);
		ok = (Button) findViewById(R.id.right);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden field takes no room in the layout.
	 */
	public void toggleInput(boolean show) {
		input.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void config(String titleText, String messageText, View.OnClickListener onOk) {
		title.setText(titleText);
		message.setText(messageText);
		// Each call replaces the previous OK listener, and OK does not dismiss the dialog unless
		// that listener does.
		ok.setOnClickListener(onOk);
	}

	public String getInput() {
		return input.getText().toString();
	}
}
