package com.talranex.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that sends W5Data frames to the camera over UDP on a shared pool.
 */
public class SysSetModel extends BaseModel {
	private static SysSetModel mSysSetModel;

	/**
	 * Four threads; further frames wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(4);

	public synchronized static SysSetModel getInstance() {
		if (null == mSysSetModel) {
			mSysSetModel = new SysSetModel();
		}
		return mSysSetModel;
	}

	private SysSetModel() {
	}

	public void send(String key, W5Data data, ModelWorker.AsyncWorker worker) {
		// The handler is looked up now, so a screen that registers after send gets nothing for
		// this frame.
		executorService.execute(new ModelWorker(data, getHandler(key), worker));
	}
}
