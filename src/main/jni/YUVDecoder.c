/*
 * YUVDecoder: NV21 to packed pixel conversion for
 * jp.co.cyberagent.android.gpuimage.GPUImageYUVDecoder (BT.601 integer math, clamped).
 * YUVtoARBG gives ARGB ints (0xAARRGGBB, as Bitmap.setPixels takes them); YUVtoRBGA gives
 * ints whose little-endian bytes read R,G,B,A (A<<24 | B<<16 | G<<8 | R).
 */
#include <jni.h>

static int clamp(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

static void convert(JNIEnv *env, jbyteArray yuv, jint width, jint height, jintArray out, int rgba)
{
	unsigned char *src = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	jint *dst = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
	int frame = width * height;
	int i, j;

	if (src != NULL && dst != NULL) {
		for (j = 0; j < height; j++) {
			const unsigned char *vu = src + frame + (j >> 1) * width;
			for (i = 0; i < width; i++) {
				int c = src[j * width + i] - 16;
				int e = vu[i & ~1] - 128;     /* V */
				int d = vu[i | 1] - 128;      /* U */
				unsigned int r = (unsigned int)clamp((298 * c + 409 * e + 128) >> 8);
				unsigned int g = (unsigned int)clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				unsigned int b = (unsigned int)clamp((298 * c + 516 * d + 128) >> 8);
				dst[j * width + i] = (jint)(rgba ? 0xff000000u | b << 16 | g << 8 | r
						: 0xff000000u | r << 16 | g << 8 | b);
			}
		}
	}
	if (dst != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, out, dst, 0);
	if (src != NULL)
		(*env)->ReleasePrimitiveArrayCritical(env, yuv, src, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_jp_co_cyberagent_android_gpuimage_GPUImageYUVDecoder_YUVtoRBGA(
		JNIEnv *env, jclass cls, jbyteArray yuv, jint width, jint height, jintArray out)
{
	(void)cls;
	convert(env, yuv, width, height, out, 1);
}

JNIEXPORT void JNICALL Java_jp_co_cyberagent_android_gpuimage_GPUImageYUVDecoder_YUVtoARBG(
		JNIEnv *env, jclass cls, jbyteArray yuv, jint width, jint height, jintArray out)
{
	(void)cls;
	convert(env, yuv, width, height, out, 0);
}
