package com.talranex.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ETImage {
	/**
	 * Decodes the file at path, halving the size (inSampleSize 1, 2, 4, ...) while the image is
	 * still at least twice w by h. Returns null when the file cannot be decoded.
	 */
	public static Bitmap readBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: 4000x3000 for 1000x750 stops at 4, as 4000 / 8 is below 1000. max(..., 1) keeps
		// a zero target from growing sample without end.
		while (opts.outWidth / (sample * 2) >= Math.max(w, 1) && opts.outHeight / (sample * 2) >= Math.max(h, 1)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
