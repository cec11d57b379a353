/*
 * Runs a device reboot on a background thread. Reboot starts the reboot runnable at once in HTTP
 * mode, or asks the user first in a dialog. The runnable waits two seconds, writes a two-byte
 * command through ETGlobal.mTg unless in HTTP mode, and then notifies the handler that subclasses
 * register with setHandler.
 */
package com.talranex.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.talranex.android.R;
import com.talranex.app.ETGlobal;

/**
 * 此類用于控制用到reboot相關代碼
 */
public abstract class APActivity extends NetWorkActivity {
	private Handler mhandler;
	protected void setHandler(Handler handler) {
		this.mhandler = handler;
    }
	
	protected Runnable reboot = new Runnable() {
		public void run() {
			// reboot command sent to the device
			byte[] cmd = { (byte) 0xDE, (byte) 0xFF };
			
			try {
				Thread.sleep(2000);
				if (ETGlobal.isHttp) {
					System.out.println("reboot:::::::::http");
				} else {
					ETGlobal.mTg.write(cmd, cmd.length);
				}
				// Message code 5 tells the registered handler that the reboot step is done; if no
				// handler is set, nothing is notified.
				if (mhandler != null)
				mhandler.sendEmptyMessage(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public void Reboot() {
		if (ETGlobal.isHttp) {
			new Thread(reboot).start();
		} else {
			new AlertDialog.Builder(APActivity.this).setMessage(getResources().getString(R.string.str_reboot)).setCancelable(true).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Thread(reboot).start();
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling closes the whole activity, not just the dialog.
					finish();
				}
			}).show();
		}
	}
}
