package com.talranex.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talranex.model.DomainModel;
import com.talranex.model.HttpModelWorker;
import com.talranex.model.SyshttpModel;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Base of the screens: the find/init/listener steps, and HTTP commands whose replies come back as
 * onSuccess(url, bundle) or onFail().
 */
public abstract class BaseActivity extends Activity {
	protected SyshttpModel mSyshttpModel;

	abstract void findView();

	abstract void init();

	abstract void setListener();

	/** Registers this screen's reply handler with the HTTP model. */
	protected void initHttp() {
		// Type 2 selects SyshttpModel in DomainModel.
		mSyshttpModel = (SyshttpModel) DomainModel.getInstance().getServiceModel(2);
		// The key is the class name, so a newer screen of the same class replaces the older one's
		// handler. new Handler() binds to this thread's looper, so call this on the main thread.
		mSyshttpModel.register(getClass().getName(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HttpModelWorker.MODELWORKER_RIGHT) {
					onSuccess(msg.getData().getString("url"), msg.getData());
				} else if (msg.what == HttpModelWorker.MODELWORKER_ERROR) {
					onFail();
				}
			}
		});
	}

	/** Sends a GET to url with params; the reply reaches onSuccess or onFail. */
	protected void sendCmd(String url, List<NameValuePair> params) {
		// Uses the same key as initHttp, which must run first or mSyshttpModel is null.
		mSyshttpModel.send(getClass().getName(), url, params);
	}

	public void onSuccess(String url, Bundle b) {
	}

	public void onFail() {
	}

}
