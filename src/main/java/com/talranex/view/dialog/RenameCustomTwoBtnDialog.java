/*
 * Two-button dialog built on the dialog_twobtn layout. makeText creates it with the customDialog
 * theme, shows it and sets the message and OK text. OK runs the optional OnOk callback and then
 * dismisses, while cancel only dismisses.
 */
package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talranex.android.R;

public class RenameCustomTwoBtnDialog extends Dialog{
	Button ok,cancel;
	TextView tv;
	/**
	 * Only this constructor calls init, so views exist only for dialogs built with it, which is
	 * the one makeText uses.
	 */
	public RenameCustomTwoBtnDialog(Context context) {
		super(context,R.style.customDialog);
		init();
	}

	public RenameCustomTwoBtnDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public RenameCustomTwoBtnDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void init(){
		this.setContentView(R.layout.dialog_twobtn);
		tv = (TextView) this.findViewById(R.id.text);
		ok = (Button) this.findViewById(R.id.ok);
		cancel = (Button) this.findViewById(R.id.cancel);
	}
	
    public static void makeText(final Context mcontext, String text, String btnOk, final OnOk onOk) {
    	final RenameCustomTwoBtnDialog m = new RenameCustomTwoBtnDialog(mcontext);
    	m.show();
    	m.tv.setText(text);
    	m.ok.setText(btnOk);
    	m.ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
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
