/*
 * Decodes the photo once into mBitmap and shows it. Each rotate or mirror tap replaces mBitmap
 * with a transformed copy, so the edits pile up in tap order. OK compresses the current bitmap
 * back over the file before closing.
 */
package com.dorvevio.picturetest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits the photo given as extra "photoPath": rotate by 90 degrees clockwise, mirror left-right.
 * OK writes the result over the file as JPEG; cancel leaves the file as it was.
 */
public class EditPhotoMainActivity extends Activity implements View.OnClickListener {

	private String mPhotoPath;
	private Bitmap mBitmap;
	private ImageView mPictureShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo_main);
		mPhotoPath = getIntent().getStringExtra("photoPath");
		mPictureShow = (ImageView) findViewById(R.id.pictureShow);
		// Null when the file can't be decoded, which leaves the view empty and turns OK into a
		// plain close.
		mBitmap = BitmapFactory.decodeFile(mPhotoPath);
		mPictureShow.setImageBitmap(mBitmap);
		findViewById(R.id.REVOLVE).setOnClickListener(this);
		findViewById(R.id.fanTestLeftRight).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh matrix for each tap, so each tap applies one 90-degree turn or one flip to the
		// already edited bitmap; four rotate taps give back the first orientation.
		Matrix matrix = new Matrix();
		switch (v.getId()) {
		case R.id.REVOLVE:
			matrix.postRotate(90);
			transform(matrix);
			break;
		case R.id.fanTestLeftRight:
			matrix.postScale(-1, 1);
			transform(matrix);
			break;
		case R.id.btn_ok:
			save();
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	/** Nothing happens when the photo could not be decoded. */
	private void transform(Matrix matrix) {
		if (mBitmap == null)
			return;
		// Rotating by 90 swaps the sides, e.g. 4000x3000 becomes 3000x4000; createBitmap shifts
		// the result so it starts at 0,0 after both rotate and mirror.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mPictureShow.setImageBitmap(mBitmap);
	}

	private void save() {
		if (mBitmap == null)
			return;
		try {
			FileOutputStream out = new FileOutputStream(mPhotoPath);
			// Quality 100; a failed write is only printed, and the activity still finishes.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
