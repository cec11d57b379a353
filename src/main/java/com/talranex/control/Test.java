package com.talranex.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.talranex.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Remaps the colours of R.drawable.img so that they follow the value distribution of
 * R.drawable.t2. Each pixel is ranked among the source pixels, and the sample value at the same
 * relative rank is used in its place.
 */
public class Test extends Activity {
	List<Integer> sortedPixels = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test1111);
		
		ImageView imageView = (ImageView) findViewById(R.id.id);
		
		Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.img);
		int w = source.getWidth();
		int h = source.getHeight();
		
		List<Integer> sampleValues = new ArrayList<Integer>();
		Bitmap sample = BitmapFactory.decodeResource(getResources(), R.drawable.t2);
		for (int i = 0; i < sample.getWidth(); i++) {
			for (int j = 0; j < sample.getHeight(); j++) {
				int v = sample.getPixel(i, j);
				sampleValues.add(v);
			}
		}
		System.out.println("hhhh:"+sample.getPixel(0, 0));
		Collections.sort(sampleValues);
		
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int v = source.getPixel(i, j);
				sortedPixels.add(v);
			}
		}
		Collections.sort(sortedPixels);
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int v = source.getPixel(i, j);
				result.setPixel(i, j, getV(v, sampleValues));
			}
		}
		imageView.setImageBitmap(result);
	}
	
	private int getV(int v , List<Integer> list) {
		int count = list.size();
		// indexOf returns the first match, so equal colours share one rank. For example, rank 50
		// of 100 source pixels with 40 sample values maps to index 50 * 40 / 100 = 20. The product
		// is taken in long, as rank times sample count exceeds the int range for large images.
		int i = sortedPixels.indexOf(v);
		i = (int) ((long) sortedPixels.indexOf(v)*count/sortedPixels.size());
		if (i < 0) {
			i = -i;
		}
		// Keeps the index inside the sample list.
		if (i >= count) {
			i = count-1;
		}
		return list.get(i);
	}
}
