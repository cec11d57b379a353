/*
 * Two-button confirmation dialog. makeText builds it with the customDialog theme, shows it, then
 * fills in the message and the OK label. OK runs the optional OnOk callback before dismissing, and
 * cancel only dismisses.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talranex.android.R;

public class CustomTwoBtnDialog extends Dialog {
	Button ok,cancel;
	TextView tv;
	/**
	 * Only this constructor calls init; the other two leave tv, ok and cancel null, and makeText
	 * depends on this one.
	 */
	public CustomTwoBtnDialog(Context context) {
		super(context,R.style.customDialog);
		init();
	}

	public CustomTwoBtnDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public CustomTwoBtnDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void init(){
		this.setContentView(R.layout.dialog_twobtn);
		tv = (TextView) this.findViewById(R.id.text);
		ok = (Button) this.findViewById(R.id.ok);
		cancel = (Button) this.findViewById(R.id.cancel);
	}
	
    public static void makeText(final Context mcontext, String text, String btnOk, final OnOk onOk) {
    	final CustomTwoBtnDialog m = new CustomTwoBtnDialog(mcontext);
    	m.show();
    	m.tv.setText(text);
    	m.ok.setText(btnOk);
    	m.ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null onOk is allowed; the dialog still closes.
				if(onOk!=null)
					onOk.onOk();
				m.dismiss();
			}
		});
    	m.cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m.dismiss();
			}
		});
    }
    
    interface OnOk{
    	public void onOk();
    }
    
    interface OnCancel{
    	public void onCancel();
    }
}
