/*
 * et_jni_media_avi: MJPEG AVI writer behind the static natives of et.song.jni.media.ETAVI.
 * open() writes the RIFF/AVI headers (avih, strh 'vids'/'MJPG', strf BITMAPINFOHEADER) and
 * starts LIST movi; write() appends one JPEG as a '00dc' chunk; close() appends idx1 and
 * patches the frame count and sizes into the headers. One recording at a time (static state).
 *
 * Header offsets in the file: avih TotalFrames at 48, strh Length at 140, 'movi' at 220,
 * first '00dc' chunk at 224.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 224
#define OFF_RIFF_SIZE 4
#define OFF_MAX_BYTES 36
#define OFF_TOTAL_FRAMES 48
#define OFF_AVIH_BUFSIZE 60
#define OFF_STRH_LENGTH 140
#define OFF_STRH_BUFSIZE 144
#define OFF_MOVI_SIZE 216

struct idx_entry {
	unsigned int offset;
	unsigned int size;
};

static FILE *avi_file;
static struct idx_entry *avi_index;
static unsigned int avi_frames, avi_capacity, avi_movi_size, avi_max_frame, avi_fps;

static void put32(unsigned char *p, unsigned int v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
	p[2] = (v >> 16) & 0xff;
	p[3] = (v >> 24) & 0xff;
}

static void put16(unsigned char *p, unsigned int v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
}

static int patch32(long offset, unsigned int v)
{
	unsigned char b[4];

	put32(b, v);
	if (fseek(avi_file, offset, SEEK_SET) != 0)
		return -1;
	return fwrite(b, 1, 4, avi_file) == 4 ? 0 : -1;
}

static void reset_state(void)
{
	free(avi_index);
	avi_index = NULL;
	avi_file = NULL;
	avi_frames = avi_capacity = avi_movi_size = avi_max_frame = 0;
}

JNIEXPORT jint JNICALL Java_et_song_jni_media_ETAVI_open(JNIEnv *env, jclass cls,
		jbyteArray file_path, jint size_s, jint fps, jint frames, jint width, jint height)
{
	unsigned char h[HEADER_SIZE];
	char *path;
	jsize len;

	(void)cls;
	if (avi_file != NULL || file_path == NULL || fps <= 0)
		return -1;
	len = (*env)->GetArrayLength(env, file_path);
	if (size_s < 0 || size_s > len)
		size_s = len;
	path = malloc((size_t)size_s + 1);
	if (path == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, file_path, 0, size_s, (jbyte *)path);
	path[size_s] = '\0';

	avi_capacity = frames > 0 ? (unsigned int)frames : 64;
	avi_index = malloc(avi_capacity * sizeof(*avi_index));
	avi_file = avi_index != NULL ? fopen(path, "wb") : NULL;
	free(path);
	if (avi_file == NULL) {
		reset_state();
		return -2;
	}
	avi_fps = (unsigned int)fps;

	memset(h, 0, sizeof(h));
	memcpy(h, "RIFF", 4);                 /* size patched at close */
	memcpy(h + 8, "AVI LIST", 8);
	put32(h + 16, 192);                   /* hdrl list size */
	memcpy(h + 20, "hdrlavih", 8);
	put32(h + 28, 56);
	put32(h + 32, 1000000 / avi_fps);     /* MicroSecPerFrame */
	put32(h + 44, 0x10);                  /* AVIF_HASINDEX */
	put32(h + 56, 1);                     /* Streams */
	put32(h + 64, (unsigned int)width);
	put32(h + 68, (unsigned int)height);
	memcpy(h + 88, "LIST", 4);
	put32(h + 92, 116);                   /* strl list size */
	memcpy(h + 96, "strlstrh", 8);
	put32(h + 104, 56);
	memcpy(h + 108, "vidsMJPG", 8);
	put32(h + 128, 1);                    /* Scale */
	put32(h + 132, avi_fps);              /* Rate */
	put32(h + 148, 0xffffffff);           /* Quality: default */
	put16(h + 160, (unsigned int)width);  /* rcFrame right, bottom */
	put16(h + 162, (unsigned int)height);
	memcpy(h + 164, "strf", 4);
	put32(h + 168, 40);
	put32(h + 172, 40);                   /* biSize */
	put32(h + 176, (unsigned int)width);
	put32(h + 180, (unsigned int)height);
	put16(h + 184, 1);                    /* Planes */
	put16(h + 186, 24);                   /* BitCount */
	memcpy(h + 188, "MJPG", 4);
	put32(h + 192, (unsigned int)(width * height * 3));
	memcpy(h + 212, "LIST", 4);           /* movi size patched at close */
	memcpy(h + 220, "movi", 4);
	avi_movi_size = 4;

	if (fwrite(h, 1, sizeof(h), avi_file) != sizeof(h)) {
		fclose(avi_file);
		reset_state();
		return -3;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_et_song_jni_media_ETAVI_write(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint size)
{
	unsigned char ck[8];
	unsigned int padded;
	jbyte *data;
	int ok;

	(void)cls;
	if (avi_file == NULL || buffer == NULL || size < 0
			|| size > (*env)->GetArrayLength(env, buffer))
		return -1;
	if (avi_frames == avi_capacity) {
		struct idx_entry *n = realloc(avi_index, 2 * avi_capacity * sizeof(*avi_index));
		if (n == NULL)
			return -2;
		avi_index = n;
		avi_capacity *= 2;
	}
	padded = ((unsigned int)size + 1) & ~1u;
	memcpy(ck, "00dc", 4);
	put32(ck + 4, (unsigned int)size);
	data = (*env)->GetByteArrayElements(env, buffer, NULL);
	if (data == NULL)
		return -2;
	ok = fwrite(ck, 1, 8, avi_file) == 8
		&& fwrite(data, 1, (size_t)size, avi_file) == (size_t)size
		&& (padded == (unsigned int)size || fputc(0, avi_file) != EOF);
	(*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
	if (!ok)
		return -3;

	avi_index[avi_frames].offset = avi_movi_size;  /* relative to the 'movi' fourcc */
	avi_index[avi_frames].size = (unsigned int)size;
	avi_frames++;
	avi_movi_size += 8 + padded;
	if ((unsigned int)size > avi_max_frame)
		avi_max_frame = (unsigned int)size;
	return 0;
}

JNIEXPORT jint JNICALL Java_et_song_jni_media_ETAVI_close(JNIEnv *env, jclass cls)
{
	unsigned char e[16];
	unsigned int i, idx_size;
	int ret = 0;

	(void)env;
	(void)cls;
	if (avi_file == NULL)
		return -1;
	idx_size = avi_frames * 16;
	memcpy(e, "idx1", 4);
	put32(e + 4, idx_size);
	if (fwrite(e, 1, 8, avi_file) != 8)
		ret = -2;
	for (i = 0; i < avi_frames && ret == 0; i++) {
		memcpy(e, "00dc", 4);
		put32(e + 4, 0x10);               /* AVIIF_KEYFRAME */
		put32(e + 8, avi_index[i].offset);
		put32(e + 12, avi_index[i].size);
		if (fwrite(e, 1, 16, avi_file) != 16)
			ret = -2;
	}
	if (ret == 0 && (patch32(OFF_RIFF_SIZE, HEADER_SIZE - 4 + avi_movi_size + idx_size) != 0
			|| patch32(OFF_MAX_BYTES, avi_max_frame * avi_fps) != 0
			|| patch32(OFF_TOTAL_FRAMES, avi_frames) != 0
			|| patch32(OFF_AVIH_BUFSIZE, avi_max_frame) != 0
			|| patch32(OFF_STRH_LENGTH, avi_frames) != 0
			|| patch32(OFF_STRH_BUFSIZE, avi_max_frame) != 0
			|| patch32(OFF_MOVI_SIZE, avi_movi_size) != 0))
		ret = -3;
	if (fclose(avi_file) != 0 && ret == 0)
		ret = -4;
	reset_state();
	return ret;
}
