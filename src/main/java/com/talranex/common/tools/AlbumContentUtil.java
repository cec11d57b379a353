/*
 * Keeps MediaStore image records in step with photo files. It inserts a JPEG record for a path,
 * lists paths by time taken, finds the newest, and deletes or renames records. init creates one
 * instance in a static field and later calls return it unchanged, keeping the first Context.
 * getUtil returns that instance, or null before init has run.
 */
package com.talranex.common.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumContentUtil {
	private static AlbumContentUtil util = null;
	private Context context;
	private AlbumContentUtil(Context context){
		this.context=context;
	}
	
	public static AlbumContentUtil init(Context context){
		if (util==null)
			util = new AlbumContentUtil(context);
		return util;
	}
	

	public static AlbumContentUtil getUtil() {
		return util;
	}

	public Uri addNewPhotoRecord(String filePath) {
		ContentValues cv = new ContentValues(4);
		long currentTime = System.currentTimeMillis();
		// For currentTime 5000123 ms, DATE_ADDED becomes 5000 and DATE_TAKEN 5000123.
		cv.put(ImageColumns.DATE_ADDED, currentTime / 1000); // seconds, where DATE_TAKEN is in ms
		cv.put(ImageColumns.DATE_TAKEN, currentTime);
		if (filePath != null)
			cv.put(ImageColumns.DATA, filePath);
		cv.put(ImageColumns.MIME_TYPE, "image/jpeg");

		return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, cv);

	}

	
	public List<String> getPhotoPaths(long startTime , long endTime){
		List<String> photoPaths = new ArrayList<String>();
		String[] projection = { ImageColumns.DATA, ImageColumns.DATE_TAKEN };
		
		String orderby= ImageColumns.DATE_TAKEN + " DESC";
			
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, orderby);

		// Rows arrive newest first, so the first row older than startTime ends the loop. Rows
		// newer than endTime are skipped, and endTime 0 means no upper limit. Each kept path is
		// inserted at index 0, so the list ends oldest first. Example: times 900, 700, 500 with
		// startTime 600 and endTime 800 give 900 skipped, 700 kept, and 500 stopping the loop.
		while (cursor.moveToNext()) {
			long takenTime=cursor.getLong(cursor.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN)); // 0 when unset
			if(takenTime < startTime){
				break;
			}else if(takenTime <= endTime || endTime==0){
				photoPaths.add(0,cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA)));
			}
			
		}
		cursor.close();
		return photoPaths;
	}
	
	
	// 暂时只能删除上一张照片。。。。
	public void deleteLastestPhotoRecord() {
		String path = getTheLastestTakePhote();
		if (path != null)
			deletePhotoRecord(path);
	}

	/**
	 * Path of the most recently taken photo in MediaStore, or null when it has none.
	 */
	public String getTheLastestTakePhote(){
		String[] projection = { ImageColumns.DATA, ImageColumns.DATE_TAKEN };
		String orderby = ImageColumns.DATE_TAKEN + " DESC";
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, orderby);
		String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(ImageColumns.DATA)) : null;
		cursor.close();
		return path;
	}
	
	
	public void deletePhotoRecord(String path) {
		// Records are matched by exact file path; when a record is removed, this method leaves the
		// file itself alone.
		String where = new String(ImageColumns.DATA + "=?");
		String[] selectionArgs = { path };
		int deletesNum = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				where, selectionArgs);
		if (deletesNum < 1) { // 没有删除到记录时，直接删除文件
			File file = new File(path);
			if (file.exists())
				file.delete();
		}

	}

	public boolean renamePhotoRecord(String oriName, String newName) {
		boolean result = false;
		if (newName == null || newName.equals(""))
			return result;
		File oriFile = new File(oriName);
		// The file is moved before the record is updated, so a false result from the update step
		// still leaves the file under newName.
		if (!oriFile.renameTo(new File(newName)))
			return result;
		ContentValues cv = new ContentValues(1);
		cv.put(ImageColumns.DATA, newName);
		
		
		
		String where = new String(ImageColumns.DATA + "=?");
		String[] selectionArgs = { oriName };
		int renameNum = context.getContentResolver().update(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv, where,
				selectionArgs);
		// Success means exactly one record matched the old path.
		if (renameNum == 1)
			result = true;
		return result;

	}
	
}
