package et.song.jni.media;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public final class ETEnv {

	public static File getExternalStorageDirectory() {
		// This is the primary shared storage, which may be unmounted. Check its state before
		// writing.
		return Environment.getExternalStorageDirectory();
	}
}
