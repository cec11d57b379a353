/*
 * Wraps a native AVI recorder and saves JPEG snapshots to external storage under a folder named
 * after the app. RecordInit resolves the videos folder, picks a timestamp or sequential file name,
 * and passes the encoded path with the frame settings to the native open. takeRecord then forwards
 * frame bytes to the native write, and RecordClose calls the native close. The native methods are
 * static and take no handle, so they act on whatever recording the library holds and are meant to
 * run in that order. takePhoto writes a JPEG buffer to the images folder and hands it to the
 * gallery on a background thread.
 */
package et.song.jni.media;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talranex.app.ETGlobal;
import com.talranex.app.KoPaApplication;
import com.talranex.common.tools.AlbumContentUtil;
import com.talranex.common.tools.ETVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ETAVI {

	private static final String libSoName = "et_jni_media_avi";
	
	static {
		try {
			// A missing library is only logged here, so the failure shows up later as an
			// UnsatisfiedLinkError on the first native call.
			System.loadLibrary(libSoName);
		} catch (UnsatisfiedLinkError e) {
			Log.e("UnsatisfiedLinkError", "CAN NOT FIND " + libSoName);
		}
	}

	/**
	 * These defaults apply when RecordInit gets non-positive values. Frames is never changed in
	 * this class, so open always receives 450.
	 */
	private int Fps = 15;
	private int Frames = 450;
	private int Height = 240;
	private int Width = 320;

	
	public ETAVI() {
	}
	
	
	public int RecordClose() {
		return close();
	}

	/**
	 * Each argument replaces the stored value only if it is positive, so RecordInit(0, 480, 0)
	 * records at 320x480 and 15 fps. Returns -1 when storage is not mounted or the native open
	 * fails, and 0 otherwise.
	 */
	public int RecordInit(int Width, int Height, int Fps) throws Exception {
		if (Width > 0)
			this.Width = Width;
		if (Height > 0)
			this.Height = Height;
		if (Fps > 0)
			this.Fps = Fps;

		String RecordFolder = ETEnv.getExternalStorageDirectory()
				+ File.separator + ETVersion.getCurrentAppName() + "/videos";

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return -1;

		File RecordFolderPath = new File(RecordFolder);
		if (!RecordFolderPath.exists()) {
			RecordFolderPath.mkdirs();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// The timestamp only goes down to the second, so two recordings started in the same second
		// get the same path.
		String aviFileName = dateFormat.format(new Date()) + ".avi";


		if (ETGlobal.isSimpleName) {
			aviFileName = getVideoFileName();
		}

		aviFileName = RecordFolder + File.separator + aviFileName;
		// The length passed is the byte count of the encoded path, not its char count.
		byte[] path = aviFileName.getBytes();
		int ret = open(path, path.length, Fps,
				Frames, Width, Height);
		if (ret < 0) {
			return -1;
		}

		return 0;
	}


    /**
     * Probes 1.avi, 2.avi and so on, and returns the first name with no existing file. With 1.avi
     * and 3.avi present it returns 2.avi, so gaps are reused. The loop has no upper bound.
     */
    public String getVideoFileName(){
        String baseRecordFolder = ETEnv.getExternalStorageDirectory()
                + File.separator + ETVersion.getCurrentAppName() + "/videos";
        int index = 1;
        while (true){
            File f = new File(baseRecordFolder + File.separator + index + ".avi");
            if (f.exists()){
                index ++;
            }
            else break;
        }
        return index + ".avi";
    }

    /**
     * Uses the same probing as getVideoFileName, but over the images folder with .jpg names.
     */
    public String getFileName(){
        String baseImagePath = ETEnv.getExternalStorageDirectory()
                + File.separator + ETVersion.getCurrentAppName() + "/images";
        int index = 1;
        while (true){
            File f = new File(baseImagePath + File.separator + index + ".jpg");
            if (f.exists()){
                index ++;
            }
            else break;
        }
        return index + ".jpg";
    }

	/**
	 * Returns the full path written, or an empty string when storage is not mounted. Only the
	 * first size bytes of buffer are written.
	 */
	public String takePhoto(byte[] buffer, int size) throws Exception {

		String ImageFolder = ETEnv.getExternalStorageDirectory()
				+ File.separator + ETVersion.getCurrentAppName() + "/images";
		final String jpegFileName;
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			jpegFileName = "";
		} else {
			File ImageFolderPath = new File(ImageFolder);
			if (!ImageFolderPath.exists())
				ImageFolderPath.mkdirs();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.getDefault());
			String fileName = dateFormat.format(new Date()) + ".jpg";


			if (ETGlobal.isSimpleName)
			{
				fileName = getFileName();
			}


			String file_path = ImageFolder + File.separator + fileName;
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(new File(file_path)));
            final String fullPath = file_path;
            // Album registration runs before the bytes are written, and only above API 17 when
            // isPicToPhoto is set.
            if (ETGlobal.isPicToPhoto && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
		        AlbumContentUtil.getUtil().addNewPhotoRecord(new File(file_path).getPath());
            }

			jpegFileName = file_path;
			Log.i("ETAVI", "write to " + ImageFolder + File.separator + fileName);
			try {
				bos.write(buffer, 0, size);
				bos.flush();
			} finally {
				bos.close();
			}

            // Register the new picture with the gallery after a short delay
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs off the caller's thread, so takePhoto returns without
                        // waiting the second before the gallery update.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    ETGlobal.galleryAddPic(KoPaApplication.getAppContext(), fullPath);
                }
            }).start();
		}

		return jpegFileName;
	}

	public int takeRecord(byte[] buffer, int size) throws Exception {
		// Passes the frame bytes straight to the native recorder set up by RecordInit and returns
		// its result unchanged.
		return write(buffer, size);
	}
	private native static int open(byte file_path[], int size_s, int Fps,
			int Frames, int Width, int Height);

	private native static int write(byte buffer[], int size);

	private native static int close();
}
