/*
 * Checks both YUV-to-colour conversions on a 4x2 NV21 frame whose colours are known.
 */
package com.talranex;

import static org.junit.Assert.assertArrayEquals;

import jp.co.cyberagent.android.gpuimage.GPUImageYUVDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YuvDecoderTest {
	/** 4x2 NV21: black, white, then two red pixels (Y 82, V 240, U 90); BT.601. */
	private static final byte[] NV21 = { 16, (byte) 235, 82, 82, 16, (byte) 235, 82, 82,
			(byte) 128, (byte) 128, (byte) 240, 90 };

	@Test
	public void nv21GivesKnownColoursInArgbAndRgbaOrder() {
		int[] argb = new int[8];
		// Both rows share the VU pair of each 2x2 block: neutral 128, 128 for the black and white
		// columns, and V 240, U 90 for the red ones.
		GPUImageYUVDecoder.YUVtoARBG(NV21, 4, 2, argb);
		int[] row = { 0xFF000000, 0xFFFFFFFF, 0xFFFF0100, 0xFFFF0100 };
		assertArrayEquals(new int[] { row[0], row[1], row[2], row[3], row[0], row[1], row[2], row[3] }, argb);
		int[] rgba = new int[8];
		GPUImageYUVDecoder.YUVtoRBGA(NV21, 4, 2, rgba);
		// The same colours with red and blue in swapped places; the expected green of 1 is what
		// the decoder gives for this red.
		int[] r = { 0xFF000000, 0xFFFFFFFF, 0xFF0001FF, 0xFF0001FF };
		assertArrayEquals(new int[] { r[0], r[1], r[2], r[3], r[0], r[1], r[2], r[3] }, rgba);
	}
}
