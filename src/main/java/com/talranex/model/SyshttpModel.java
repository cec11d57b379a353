/*
 * Singleton that queues each request as a HttpModelWorker on a pool of six threads, with the
 * result going to the Handler that getHandler returns for the given uuid.
 */
package com.talranex.model;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class SyshttpModel extends BaseModel {

	private static SyshttpModel mSyshttpModel;

	private static final int POOL_SIZE = 4;

	private static final int MAX_POOL_SIZE = 6;
	
	private static final int KEEP_ALIVE_TIME = 4;

	private HttpModelWorker mModelWorker;

	private ExecutorService executorService = Executors.newFixedThreadPool(MAX_POOL_SIZE); 

	public synchronized static SyshttpModel getInstance() {
		if (null == mSyshttpModel) {
			mSyshttpModel = new SyshttpModel();
		}
		return mSyshttpModel;
	}
	private SyshttpModel() {
		
	}
	
	/**
	 * Only the latest worker is kept in mModelWorker; earlier ones still run on the pool.
	 */
	public synchronized void send(String uuid, String url, List<NameValuePair> httpparams){
		
		System.out.println("保存数据成功！send33333333:::::::" + url);
		mModelWorker = new HttpModelWorker(url, httpparams, getHandler(uuid));
		executorService.execute(mModelWorker);

	}

	/**
	 * After shutdown the pool rejects new tasks, so a later send on this singleton throws
	 * RejectedExecutionException; tasks already queued still finish.
	 */
	public void closeAllService() {
		executorService.shutdown();
	}
}
