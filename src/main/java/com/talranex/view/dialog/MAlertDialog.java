package com.talranex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talranex.android.R;

/**
 * One-button alert that keeps a single shared instance in m.
 */
public class MAlertDialog extends Dialog {
	Button btn;
	TextView tv;
	public static MAlertDialog m;
	public MAlertDialog(Context context) {
		super(context,R.style.customDialog);
		init();
	}

	public MAlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public MAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void init(){
		this.setContentView(R.layout.dialog_onebtn);
		tv = (TextView) this.findViewById(R.id.text);
		btn = (Button) this.findViewById(R.id.ok);
	}
	
	/**
	 * A second call while m is set reuses the existing dialog and its first context, only changing
	 * text. m is cleared when the dialog is dismissed, by the button or any other way.
	 */
	public static void makeText(Context mcontext,String text,String btntext){
		if(m == null) {
			m = new MAlertDialog(mcontext);
			m.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (m == dialog)
						m = null;
				}
			});
		}
		m.show();
		m.tv.setText(text);
		m.btn.setText(btntext);
		m.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m.dismiss();
				m = null;
			}
		});
	}
}
