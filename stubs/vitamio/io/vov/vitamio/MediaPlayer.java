/*
 * Stand-in for io.vov.vitamio.MediaPlayer (the Vitamio player library, which no package registry
 * serves). It keeps the data source, the display and the player state, and after prepareAsync it
 * calls the prepared listener on the main thread; it decodes and draws nothing.
 */
package io.vov.vitamio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mOnPreparedListener;
	private SurfaceHolder mDisplay;
	private String mDataSource;
	private boolean mPlaying;

	/**
	 * Both arguments are ignored in this stub, unlike Vitamio, which uses them.
	 */
	public MediaPlayer(Context ctx, boolean preferHWDecoder) {
	}

	public void setDisplay(SurfaceHolder sh) {
		mDisplay = sh;
	}

	public void setDataSource(String path) throws IOException {
		mDataSource = path;
	}

	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		mDataSource = uri.toString();
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void prepareAsync() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void start() {
		mPlaying = true;
	}

	/** Back to the idle state: no data source, not playing, a pending prepare dropped. */
	public void reset() {
		mHandler.removeCallbacksAndMessages(null);
		mDataSource = null;
		mPlaying = false;
	}

	public void release() {
		reset();
		mDisplay = null;
		mOnPreparedListener = null;
	}
}
