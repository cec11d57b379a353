/*
 * Performs one HTTP GET against a camera address and reports the outcome to an Android Handler.
 * The constructor builds a dedicated client and connection manager. run() joins the parameter list
 * into a query string, waits half a second and sends the request. It then copies the body and
 * selected response headers into a Bundle and posts a Message whose what is MODELWORKER_RIGHT or
 * MODELWORKER_ERROR. Finally it shuts the connection manager down, so each instance serves a
 * single run.
 */
package com.talranex.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talranex.app.ETGlobal;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpModelWorker extends Thread implements Runnable {

	public interface AsyncWorker {
		/**
		 * 由线程池执行的异步任务，返回结果直接交给handler处理
		 */
		Object doInBackground(byte[] inputByte);
	}
	/**
	 * Values placed in Message.what; a result starts as MODELWORKER_RIGHT and any exception during
	 * the request switches it to MODELWORKER_ERROR.
	 */
	public static final int MODELWORKER_ERROR = 10;
	public static final int MODELWORKER_RIGHT = 80;

	private static final String CHARSET = "UTF-8";  

	private W5Data mW5Data;
	private Handler mHandler;
	List<NameValuePair> httpparams;
	private String url;
	/**
	 * Static, so each constructor call replaces the value seen by every instance; the client built
	 * in the same constructor uses the manager just created.
	 */
	private static ThreadSafeClientConnManager cm = null;
	private HttpParams params;
	private DefaultHttpClient mHttpClient;
	private AsyncWorker mAsyncTask; // 需要处理的异步任务

	public HttpModelWorker(String url,
			List<NameValuePair> httpparams, Handler handler) {
		mHandler = handler;
		this.url = url;
		this.httpparams = httpparams; 
		params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);

		// set max connection
		ConnManagerParams.setMaxTotalConnections(params, 60);

		// set max connection per host
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		// 管理多个httpclient连接的管理器
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", 8196, PlainSocketFactory
				.getSocketFactory()));
		cm = new ThreadSafeClientConnManager(params, schReg);

		// 创建httpclient
		mHttpClient = new DefaultHttpClient(cm, params);

	}

	@Override
	public void run() {
		String baseUrl = null;

		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		msg.what = MODELWORKER_RIGHT;
		
		// Pairs are joined as name=value with "&" and no encoding, so callers encode values
		// themselves, as Protocol.getApSettingParam does. Example: host + "/input_0.json" with
		// action=stream gives ".../input_0.json?action=stream", while the bare host gets "/?"
		// before the query.
		if(httpparams != null){
			String query = "";
			int i = 0;
			for (NameValuePair item : httpparams) {
				if(i==0){
					query = item.getName() + "=" + item.getValue();
				}else{
					query += "&" + item.getName() + "=" + item.getValue();
				}
				i++;
			}
			baseUrl = url + (ETGlobal.mHost.equals(url)?"/?":"?") + query;
		}else{
			baseUrl = url;
		}
		
		// Stores the URL without the query, so receivers see which endpoint answered.
		bundle.putString("url", url);
		System.out.println("url" + baseUrl);
		HttpGet httpGet = new HttpGet(baseUrl);
		// Connect and read both time out after 2000 ms; a timeout surfaces as an IOException and
		// yields MODELWORKER_ERROR.
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 2000);
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 2000);
		HttpEntity entity;
		HttpResponse mHttpResponse;
		try {
			Thread.sleep(500);
			mHttpResponse = mHttpClient.execute(httpGet);
			entity = mHttpResponse.getEntity();

			// The body is read only when the request URL differs from the bare host, so a
			// parameterless request to the host itself delivers headers only.
			if(!ETGlobal.mHost.equals(baseUrl)){
				bundle.putString("data", EntityUtils.toString(entity, "utf-8"));
			}
			// Header.toString yields "Name: value", so "head" holds the whole "Server: ..." line,
			// or "" when the header is absent.
			bundle.putString("head", mHttpResponse.getFirstHeader("server")!=null?mHttpResponse.getFirstHeader("server").toString():"");
			if("Server: OstecWireless".equals(mHttpResponse.getFirstHeader("server")!=null?mHttpResponse.getFirstHeader("server").toString():"")){
				// Example: "Ver: 1.2" lowercases to "ver: 1.2", loses "ver:" and becomes "T 1.2",
				// since the inner space survives the final trim. A missing Ver header makes
				// getFirstHeader return null, and the resulting exception turns the message into
				// an error.
				String version = mHttpResponse.getFirstHeader("Ver").toString();
				version = "T"+version.toLowerCase().trim().replace("ver:", "");
				System.out.println("version:::"+version);
			   bundle.putString("ver", version.trim());
			}
			
			// Data is attached only on success, so error messages reach the handler without this
			// bundle.
			msg.setData(bundle);

		} catch (ClientProtocolException e) {
			msg.what = MODELWORKER_ERROR;
		} catch (InterruptedException e) {
			e.printStackTrace();
			msg.what = MODELWORKER_ERROR;
		} catch (IOException e) {
			msg.what = MODELWORKER_ERROR;
			e.printStackTrace();
		} catch (Exception e) {
			msg.what = MODELWORKER_ERROR;
			e.printStackTrace();
		}

		if (mHandler != null)
			mHandler.sendMessage(msg);
		// Shutting down closes this worker's pooled connections, so the client cannot be reused
		// and each request needs a new worker.
		mHttpClient.getConnectionManager().shutdown();

	}

	 public interface callback
	    {
	        void success(String result);
	        void fail(String error);
	    }

}
