package com.talranex.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talranex.app.ETGlobal;

/**
 * Sends one W5Data frame to the camera over ETGlobal.mTg, reads the reply, hands it to the
 * AsyncWorker and reports to the handler: RIGHT (80) with the reply bytes under "data", or ERROR
 * (10) when the frame could not be sent or no reply came.
 */
public class ModelWorker implements Runnable {

	public interface AsyncWorker {
		/**
		 * Runs on the pool thread with the camera's reply.
		 */
		Object doInBackground(byte[] data);
	}

	public static final int MODELWORKER_ERROR = 10;
	public static final int MODELWORKER_RIGHT = 80;

	private W5Data mW5Data;
	private Handler mHandler;
	private AsyncWorker mAsyncTask;

	public ModelWorker(W5Data data, Handler handler, AsyncWorker worker) {
		mW5Data = data;
		mHandler = handler;
		mAsyncTask = worker;
	}

	@Override
	public void run() {
		// Obtained before the try so both outcomes send through the same message.
		Message msg = Message.obtain();
		try {
			byte[] frame = mW5Data.GetControlData();
			ETGlobal.mTg.write(frame, frame.length);
			// 1500 bytes, a usual Ethernet MTU; a longer reply is cut to this size.
			byte[] buf = new byte[1500];
			// Blocks up to the client's timeout; a timeout lands in the catch as ERROR.
			int len = ETGlobal.mTg.read(buf, buf.length);
			// Only the bytes received are kept.
			byte[] data = new byte[len];
			System.arraycopy(buf, 0, data, 0, len);
			if (mAsyncTask != null) {
				mAsyncTask.doInBackground(data);
			}
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
			msg.what = MODELWORKER_RIGHT;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = MODELWORKER_ERROR;
		}
		// With no handler registered for the key, the result is dropped.
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}
}
