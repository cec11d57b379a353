/*
 * Streams JPEG frames from a camera host over HTTP, draws each one and can save a photo or record
 * a video from them. connect stops any running ImageThread and starts a new one, which opens a GET
 * request and reads the body in chunks of up to 1500 bytes. It scans for the FF D8 and FF D9
 * markers to build each frame in a large cache, then decodes it with mOptions and hands it to
 * setBitmap. takePhoto and takeRecord set mState, and the worker checks it after each frame. When
 * recording, frame copies are queued in ETGlobal.mImages, and a Timer feeds them to ETAVI at a
 * fixed rate. Stream errors restart connect only while mMedia is set and mNetWorkStatu is true.
 */
package com.talranex.view.coustomviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talranex.app.ETGlobal;

import et.song.jni.media.ETAVI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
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

public class ETVideoView extends MySurfaceView {
	private final String TAG = "ETVideoView";

	private static final String CHARSET = "UTF-8";
	private static float ratio = 1.0f;

	private ETAVI mMedia;
	private Canvas mCanvas;
	private SurfaceHolder mHold;
	private Paint mPaint;

	private Handler mhandler;
	private ImageThread mImageThread;
	private Timer mTimer;

	private final int STATE_NORMAL = 0;
	private final int STATE_PHOTO = 1;
	private final int STATE_RECORD = 2;
	/**
	 * STATE_NORMAL, STATE_PHOTO or STATE_RECORD. The UI thread writes it and the worker thread
	 * reads it in fix, which resets it to normal after saving a photo.
	 */
	private int mState;

	double nLenStart;
	double scale;

	/**
	 * Set to true by the worker after each complete frame has been processed.
	 */
	public boolean mIsDraw = false;
	private HttpParams params;
	private static ThreadSafeClientConnManager connManager = null;

	/**
	 * Shared decode options. inSampleSize is recomputed from ETGlobal.mVideoH by Init, connect and
	 * changeResolution, so a change reaches the next frame the worker decodes.
	 */
	private BitmapFactory.Options mOptions;

	/**
	 * Workers started by connect, guarded by locking the list itself. stopWorker cancels every
	 * entry and empties the list.
	 */
	private List<Thread> mThreadList = new ArrayList<Thread>();

	/**
	 * Set from ETGlobal.mIsConnected when the surface is created and by setNetWorkStatu. While
	 * false, a failing worker exits without reconnecting.
	 */
	private boolean mNetWorkStatu = false;

	public ETVideoView(Context context, Handler handler) {
		super(context);
		this.mhandler = handler;
		Init();
	}

	public ETVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	private void Init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		setKeepScreenOn(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Example: mVideoH 1080 gives inSampleSize 2, so a 1920x1080 JPEG decodes to 960x540. 1944
		// or more gives 4, and anything below 1080 decodes at full size.
		if (ETGlobal.mVideoH >= 1944)
			mOptions.inSampleSize = 4;
		else if (ETGlobal.mVideoH >= 1080)
			mOptions.inSampleSize = 2;
		else if (ETGlobal.mVideoH >= 720)
			mOptions.inSampleSize = 1;
		else if (ETGlobal.mVideoH >= 600)
			mOptions.inSampleSize = 1;
		else
			mOptions.inSampleSize = 1;

		mOptions.inPurgeable = true;
		mOptions.inInputShareable = true;

		mOptions.inDither = false;
		mOptions.inJustDecodeBounds = false;

		mHold = getHolder();
		mHold.addCallback(this);

		params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		ConnManagerParams.setMaxTotalConnections(params, 60);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		SchemeRegistry schReg = new SchemeRegistry();
		// Port 8196 is the default only for URLs that give no port of their own.
		schReg.register(new Scheme("http", 8196, PlainSocketFactory
				.getSocketFactory()));
		// Static pool shared by all ImageThreads: at most 60 connections in total and 30 per host.
		// A new view shuts down the pool of the one before it.
		if (connManager != null)
			connManager.shutdown();
		connManager = new ThreadSafeClientConnManager(params, schReg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick() {
		super.onClick();
		// Only the constructor that takes a Handler sets mhandler, so a view built from XML
		// attributes sends nothing.
		if (mhandler != null)
			mhandler.obtainMessage(11000)
					.sendToTarget();
	}

	/**
	 * Starts a fresh stream from ETGlobal.mHost. It stops the old workers first, so only the
	 * newest thread reads. A worker's own error path also calls this, and that cancels the calling
	 * thread too.
	 */
	public void connect() {

		if (ETGlobal.mVideoH >= 1944)
			mOptions.inSampleSize = 4;
		else if (ETGlobal.mVideoH >= 1080)
			mOptions.inSampleSize = 2;
		else if (ETGlobal.mVideoH >= 720)
			mOptions.inSampleSize = 1;
		else if (ETGlobal.mVideoH >= 600)
			mOptions.inSampleSize = 1;
		else
			mOptions.inSampleSize = 1;

		stopWorker();

		mImageThread = new ImageThread(ETGlobal.mHost);
		mImageThread.start();
		synchronized (mThreadList) {
			mThreadList.add(mImageThread);
		}
	}

	/**
	 * Updates the sampling only. The running stream is kept, and the new value applies from the
	 * next decoded frame.
	 */
	public void changeResolution() {
		if (ETGlobal.mVideoH >= 1944) {
			mOptions.inSampleSize = 4;
		} else if (ETGlobal.mVideoH >= 1080) {
			mOptions.inSampleSize = 2;
		} else if (ETGlobal.mVideoH >= 720) {
			mOptions.inSampleSize = 1;
		} else if (ETGlobal.mVideoH >= 600) {
			mOptions.inSampleSize = 1;
		} else {
			mOptions.inSampleSize = 1;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		mNetWorkStatu = ETGlobal.mIsConnected;
		try {
			// A failure here is ignored. The workers reconnect only while mMedia is non-null.
			mMedia = new ETAVI();
		} catch (Exception e) {
		}
		connect();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// mMedia is cleared before the workers are stopped. Cancelling closes their streams, and
		// the resulting read errors then see a null mMedia and do not call connect again.
		mMedia = null;
		stopWorker();
	}

	private void stopWorker() {
		synchronized (mThreadList) {
			if (mThreadList.size() > 0) {
				Thread thread;
				for (Iterator iterator = mThreadList.iterator(); iterator
						.hasNext();) {
					thread = (Thread) iterator.next();
					if (thread != null) {
						((ImageThread) thread).cancel();
						thread.interrupt();
					}
				}
				mThreadList.clear();
			}
		}
	}

	public void takePhoto() {
		// The worker saves the next complete frame through mMedia.takePhoto and posts message
		// 100001 with the path under "ImageSavePath".
		mState = STATE_PHOTO;
	}

	public int takeRecord(boolean record, int w, int h, int delay)
			throws Exception {
		int ret = 0;
		if (record) {
			// delay is frames per second, and the timer period is 1000/delay ms. For example, 25
			// gives 40 ms. delay must be positive, because 0 throws ArithmeticException.
			ETGlobal.mDelay = 1000 / delay;
			try {
				if (mMedia.RecordInit(w, h, delay) < 0) {
					// If initialisation fails, it returns -1 without changing the state or
					// starting the timer.
					return -1;
				}
			} catch (InvocationTargetException error) {
				error.printStackTrace();
			}
			mState = STATE_RECORD;
			ETGlobal.mImageBk = null;
			ETGlobal.mImages.clear();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

						public void run() {
							try {
								synchronized (ETVideoView.this) {
									// Takes the oldest queued frame. If the queue is empty,
									// mImageBk still holds the last frame and writes it again, so
									// the output keeps the fixed rate.
									if (ETGlobal.mImages.size() > 0) {
										ETGlobal.mImageBk = (byte[]) ETGlobal.mImages.remove(0);
									}
									if (ETGlobal.mImageBk != null) {
										mMedia.takeRecord(ETGlobal.mImageBk,
												ETGlobal.mImageBk.length);
									}
								}
							} catch (Exception e) {
								Log.i("Images = 0", "excption");
								e.printStackTrace();
							}
						}
					}, ETGlobal.mDelay, ETGlobal.mDelay);
		}			
		else {
			try {
				// Holds the same monitor as the timer task, so no frame is being written while the
				// queue is cleared and the timer is stopped.
				synchronized (ETVideoView.this) {
					Log.i("Images = 0", "finish");
					mState = STATE_NORMAL;
					ETGlobal.mImageBk = null;
					ETGlobal.mImages.clear();
					mTimer.cancel();
					this.mTimer = null;
				}
			} catch (Exception e) {
			} finally {
			}
			ret = mMedia.RecordClose();
		}
		return ret;
	}

	/**
	 * Decodes the JPEG, rotates it 45 degrees with filtering into a larger bounding bitmap, and
	 * re-encodes it as PNG. PNG ignores the quality value of 100.
	 */
	public static byte[] resized1(byte[] imageBytes) {
		ByteArrayOutputStream baos;
		Bitmap originalImage = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length);

		Matrix matrix = new Matrix();
		matrix.postRotate(45);

		Bitmap rotatedBMP = Bitmap.createBitmap(originalImage, 0, 0,
				originalImage.getWidth(), originalImage.getHeight(), matrix,
				true);
		baos = new ByteArrayOutputStream();

		rotatedBMP.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return baos.toByteArray();
	}

	/**
	 * One HTTP connection and its frame parser. isFindHead is true while the thread looks for a
	 * start marker and false while it fills cache. The first cacheLength bytes of cache hold the
	 * frame so far.
	 */
	private class ImageThread extends Thread {
		private boolean isFindHead = true;
		private boolean isRun = false;
		private InputStream mIn = null;
		private DefaultHttpClient mHttpClient;
		private String strURL = null;

		private byte[] buffer = new byte[1500];
		/**
		 * Limits a single frame to 4,500,000 bytes. fix drops any larger frame.
		 */
		private byte[] cache = new byte[4500000];

		private int pHead;
		private int cacheLength;
		private int pTail;

		public ImageThread(String url) {
			Arrays.fill(buffer, 0, buffer.length, (byte) 0);
			Arrays.fill(cache, 0, cache.length, (byte) 0);
			isRun = true;
			strURL = url;
			mHttpClient = new DefaultHttpClient(connManager, params);
		}

		/**
		 * Called from cancel and the error paths. The read loop never checks isRun, so after this
		 * the nulled buffer or the closed stream throws and ends run.
		 */
		public void cleanCache() {
			if (cache != null)
				Arrays.fill(cache, (byte) 0);
			if (buffer != null)
				Arrays.fill(buffer, (byte) 0);
			buffer = null;
			cache = null;
		}

		private void Copy(byte[] DestBuffer, int DestPos, byte[] SourceBuffer,
				int SourcePos, int length) {
			System.arraycopy(SourceBuffer, SourcePos, DestBuffer, DestPos,
					length);
		}

		/**
		 * Returns end - start bytes. If the copy fails, the returned array stays zero-filled.
		 */
		private byte[] CopyOfRange(byte[] original, int start, int end) {
			byte part[] = new byte[end - start];
			try {
				System.arraycopy(original, start, part, 0, part.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return part;
		}

		// Finds the JPEG start-of-image marker (FF D8)
		private int FilterHead(byte[] buffer) {
			int pos = -1;
			int len = buffer.length;
			for (int i = 0; i < len; i++) {
				if (i >= len - 1) {
					pos = -1;
					break;
				}
				if (buffer[i] == (byte) 0xFF && buffer[i + 1] == (byte) 0xD8) {
					pos = i;
					break;
				}
			}
			return pos;
		}

		// Finds the JPEG end-of-image marker (FF D9)
		private int FilterTail(byte[] buffer) {
			int pos = -1;
			int len = buffer.length;
			for (int i = 0; i < len; i++) {
				if (i >= len - 1) {
					break;
				}
				if (buffer[i] == (byte) 0xFF && buffer[i + 1] == (byte) 0xD9) {
					pos = i + 1;
					break;
				}
			}
			return pos;
		}

		public void cancel() {
			// Clearing isRun makes a thread that has not started yet return at once in run.
			isRun = false;
			try {
				if (mIn != null)
					mIn.close();
			} catch (Exception e) {
				Log.v(TAG, e.toString());
				e.printStackTrace();
			}
			cleanCache();
		}

		@Override
		public void run() {
			 if(strURL == null) return;
			 if(strURL.length()==0) return;
			 if(!isRun) return;
			String url = strURL;
			// Only HTTP hosts get the "/?action=stream" path. Other hosts use the host string as
			// the URL unchanged.
			if (ETGlobal.isHttp)
				url = url + "/?action=stream";
			HttpGet mHttpGet = new HttpGet(url);
			System.out.println("strURL::::::" + url);
			// Connecting and each read have a 5 s timeout. A stalled stream makes read throw and
			// take the reconnect path.
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 5000);
			try {
						// An interrupt from stopWorker during this pause lands in the
						// InterruptedException branch, which exits without reconnecting.
						Thread.sleep(500);
						HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
						mIn = mHttpResponse.getEntity().getContent();

			}
			 catch (ClientProtocolException error) {
				 Log.v("ETVideoView1", error.toString());
				 isRun = false;
				 // connect stops this thread, because it is still in mThreadList, and starts a
				 // replacement.
				 if(mMedia!=null && mNetWorkStatu)
					connect();
				interrupt();
				 return;
			} catch (IOException error) {
				Log.v("ETVideoView2", error.toString());
					isRun = false;
					 if(mMedia!=null && mNetWorkStatu)
						connect();
				interrupt();
				 return;
			} catch (InterruptedException error) {
				Log.v("ETVideoView3", error.toString());
				try {
					if (mIn != null)
						mIn.close();
				} catch (IOException e1) {
				}
				cleanCache();
				return;
			}
			// Message 100 is posted once, after the response body is open.
			if (mhandler != null)
				mhandler.obtainMessage(100).sendToTarget();
			try {
				while (true) {
					// Zeroing matters because the marker scans read the whole 1500 bytes, not just
					// len. Stale bytes from an earlier read could otherwise match.
					java.util.Arrays.fill(buffer, 0, buffer.length, (byte) 0);
					int len = mIn.read(buffer);
					// The camera closed the stream: handled as a read error, which reconnects.
					if (len < 0)
						throw new IOException("end of stream");
					if (len <= 0) {
						continue;
					}
					if (!isFindHead) {
						if (!fix(len)) {
							continue;
						}
					} else {
						// In search mode, everything before the start marker is thrown away, and
						// the frame begins at pHead.
						cacheLength = 0;
						pHead = FilterHead(buffer);
						if (pHead >= 0) {
							Copy(cache, 0, buffer, pHead, (len - pHead));
							cacheLength = cacheLength + (len - pHead);
							isFindHead = false;
						} else {
							continue;
						}
					}
				}
			} catch (Exception error) {
				Log.v("ETVideoView4", error.toString());
				try {
					if (mIn != null)
						mIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				isRun = false;
				if(mMedia!=null && mNetWorkStatu)
					connect();
				interrupt();
				cleanCache();
				return;
			}
		}

		/**
		 * Returns true when buffer held an end marker and the frame was completed, and false when
		 * the bytes were only appended or dropped. Example: with cacheLength 3000 and FF D9 at
		 * 200, 202 bytes are appended and a 3202-byte frame is decoded. Bytes 202 to 1499 are then
		 * searched for the next start marker.
		 */
		private boolean fix(int len) {
			byte[] rest = null;
			pTail = FilterTail(buffer);
			if (pTail > 0) {
				Copy(cache, cacheLength, buffer, 0, (pTail + 1));
				cacheLength = cacheLength + (pTail + 1);

				Bitmap bm = null;
				try {
					byte[] temp = null;
					long nNow = System.currentTimeMillis();
					Rect src = null;
					RectF dst = null;
					bm = BitmapFactory.decodeByteArray(cache, 0, cacheLength,
							mOptions);

					if (bm != null) {
						src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
						float scale = bm.getWidth() * 1.0f / bm.getHeight();
						dst = new RectF((getWidth() - getHeight() * scale) / 2,
								0,
								getHeight() * scale
										+ (getWidth() - getHeight() * scale)
										/ 2, getHeight());
						// message 10000 is posted after every decoded frame.
						ETVideoView.this.setBitmap(bm);
						if (mhandler != null)
							mhandler
									.obtainMessage(10000)
									.sendToTarget();

						if (mState == STATE_PHOTO) {
							// Saves the raw JPEG bytes, not the decoded and downsampled bitmap.
							String path = mMedia.takePhoto(cache, cacheLength);
							Log.v("ETAVI", path + "");
							mState = STATE_NORMAL;
							if (mhandler != null) {
								Message msg = mhandler
										.obtainMessage(100001);
								Bundle Photo = new Bundle();
								Photo.putString("ImageSavePath", path);
								msg.setData(Photo);
								mhandler.sendMessage(msg);
							}
						}

						if (mState == STATE_RECORD) {
							// The frame is copied into temp because cache is zeroed and reused at
							// once.
							temp = new byte[cacheLength];
						}
					}

					if (temp != null) {
						System.arraycopy(cache, 0, temp, 0, cacheLength);
					}
					if (temp != null) {
						Log.i("Images ", "Add new ");
						ETGlobal.mImages.add(temp);
					}
					mIsDraw = true;
					Arrays.fill(cache, 0, cacheLength, (byte) 0);
					cacheLength = 0;
					// The end marker was the last byte read, so the next read starts in search
					// mode.
					if (pTail == len - 1) {
						isFindHead = true;
						temp = null;
						return true;
					} else {
						rest = CopyOfRange(buffer, pTail + 1, len);
					}
					// Any bytes after the end marker may start the next frame. If they hold no
					// start marker, cacheLength stays 0 and the next line switches back to search
					// mode.
					if (rest.length > 0) {
						pHead = FilterHead(rest);
						if (pHead >= 0) {
							Copy(cache, 0, rest, pHead, (rest.length - pHead));
							cacheLength = cacheLength + (rest.length - pHead);
							isFindHead = false;
						} else {

						}
					} else {
					}
				} catch (Exception error) {
					Log.v("ETVideoView6", error.toString());
					try {
						if (mIn != null)
							mIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					isRun = false;
					if(mMedia!=null && mNetWorkStatu)
						connect();
					interrupt();
				} finally {
					if (mCanvas != null)
						mHold.unlockCanvasAndPost(mCanvas);
				}
				// Stays in fill mode only if the rest of the read began a new frame.
				isFindHead = cacheLength == 0;
				return true;
			} else {
				// The frame would outgrow cache. The bytes are dropped and the search restarts at
				// the next start marker.
				if (cacheLength + len > cache.length) {
					isFindHead = true;
					return false;
				}
				Copy(cache, cacheLength, buffer, 0, len);
				cacheLength = cacheLength + len;
				return false;
			}
		}
	}

	/**
	 * false cancels and interrupts the current worker. true starts a new one only when none is alive, which
	 * avoids duplicate streams.
	 */
	public void setNetWorkStatu(boolean status){
		mNetWorkStatu = status;
		if(!mNetWorkStatu)
		{
			if(mImageThread!=null) {
				// cancel closes the stream, which ends a read that interrupt alone would not.
				mImageThread.cancel();
				mImageThread.interrupt();
			}
		}
		else
		{
			// A live worker is kept, so setting status true twice does not open a second stream.
			if(mImageThread!=null && mImageThread.isAlive())
				return;
			connect();
		}
	}
}
