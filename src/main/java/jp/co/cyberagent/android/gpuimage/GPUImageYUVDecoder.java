/*
 * Loads the YUVDecoder native library and exposes static native conversions from YUV bytes into an
 * int pixel array.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageYUVDecoder {

     static{
        System.loadLibrary("YUVDecoder");
    }

    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
    public static native void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
