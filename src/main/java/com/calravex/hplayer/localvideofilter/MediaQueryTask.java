package com.calravex.hplayer.localvideofilter;

import android.content.Context;
import android.os.AsyncTask;

import com.calravex.hplayer.entity.MediaInfo;
import com.calravex.hplayer.util.PathUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the AVI videos of the app's videos folder (PathUtil.getVideoPath) in name order, off the
 * main thread. Each video found is reported to the listener on the main thread with the list so
 * far (isFinish false); the whole list follows with isFinish true. Nothing is reported after
 * cancel. A video's thumbnail is its first MJPEG frame, copied to the cache folder.
 */
public class MediaQueryTask extends AsyncTask<Context, List<MediaInfo>, List<MediaInfo>> {

	public interface QueryListener {
		void onResult(List<MediaInfo> mediaInfoList, boolean isFinish);
	}

	/** "movi" and "00dc" (a compressed video frame chunk) as read big-endian. */
	private static final int MOVI = 0x6d6f7669;
	private static final int FRAME = 0x30306463;

	private QueryListener mQueryListener;

	public void setQueryListener(QueryListener listener) {
		mQueryListener = listener;
	}

	/**
	 * The generic varargs of publishProgress and onProgressUpdate need the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<MediaInfo> doInBackground(Context... params) {
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		// listFiles gives null when the folder is missing or unreadable; the empty list then goes
		// straight to onPostExecute.
		File[] files = new File(PathUtil.getVideoPath()).listFiles();
		if (files == null)
			return list;
		// File order compares the paths' text, so upper-case names sort before lower-case ones.
		Arrays.sort(files);
		// params[0] must be a Context; only its cache folder is used.
		File thumbDir = new File(params[0].getCacheDir(), "thumbnails");
		thumbDir.mkdirs();
		for (File file : files) {
			// Checked once per file, so a cancel takes effect before the next thumbnail is cut.
			if (isCancelled())
				break;
			// Locale.US keeps the extension test the same whatever the user's language is.
			if (!file.isFile() || !file.getName().toLowerCase(Locale.US).endsWith(".avi"))
				continue;
			// The thumbnail is named after the video plus .jpg, so a later scan overwrites the
			// earlier one.
			File thumb = new File(thumbDir, file.getName() + ".jpg");
			list.add(new MediaInfo(file.getName(), file.getAbsolutePath(), file.length(),
					saveFirstFrame(file, thumb) ? thumb.getAbsolutePath() : null));
			// A copy, so the list the listener holds does not change while this loop keeps adding
			// to it.
			publishProgress(new ArrayList<MediaInfo>(list));
		}
		return list;
	}

	@Override
	protected void onProgressUpdate(List<MediaInfo>... values) {
		if (mQueryListener != null)
			mQueryListener.onResult(values[0], false);
	}

	@Override
	protected void onPostExecute(List<MediaInfo> result) {
		if (mQueryListener != null)
			mQueryListener.onResult(result, true);
	}

	/**
	 * Writes the first "00dc" chunk after "movi" (one JPEG frame) to thumb; false when the file
	 * has no such frame.
	 */
	private static boolean saveFirstFrame(File avi, File thumb) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(avi)));
			try {
				int tag = 0;
				boolean movi = false;
				// Keeps the last four bytes read as a big-endian int; the frame tag counts only
				// after movi was seen. A file without such a frame ends in EOFException, which
				// returns false.
				while (!movi || tag != FRAME) {
					tag = (tag << 8) | in.readUnsignedByte();
					if (tag == MOVI)
						movi = true;
				}
				// RIFF chunk sizes are little-endian, so the big-endian readInt is reversed.
				int size = Integer.reverseBytes(in.readInt());
				// Bounding by the file's own length keeps a damaged size from asking for more
				// memory than the file holds.
				if (size <= 0 || size > avi.length())
					return false;
				byte[] frame = new byte[size];
				in.readFully(frame);
				FileOutputStream out = new FileOutputStream(thumb);
				out.write(frame);
				out.close();
				return true;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
