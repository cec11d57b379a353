/*
 * Stand-in for Android's media store provider (authority "media") for Robolectric runs, which have
 * none. It serves content://media/external/images/media and .../media/<id> from an in-memory SQLite
 * table, so selection, projection and sort order work as SQL; delete also removes the files named
 * by the deleted rows' _data, as Android's does.
 * Registered as the system would, before the app's resolver is used:
 *     Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private static final int IMAGES = 1;
	private static final int IMAGE_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT,"
				+ " title TEXT, _display_name TEXT)");
		return true;
	}

	/** The row's own uri narrows the selection to its _id. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case IMAGES:
			return selection;
		case IMAGE_ID:
			String byId = "_id=" + ContentUris.parseId(uri);
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != IMAGES)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String w = where(uri, selection);
		Cursor c = db.query("images", new String[] { "_data" }, w, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			if (c.getString(0) != null)
				new File(c.getString(0)).delete();
		}
		c.close();
		return db.delete("images", w, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
