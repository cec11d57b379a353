/*
 * Stand-in for Android's media store provider (authority "media") for Robolectric runs, which have
 * none. It serves content://media/external/images/media from an in-memory SQLite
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
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Item URIs ending in an id throw in this stub; Android's provider accepts them.
		MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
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

	private static void check(Uri uri) {
		if (MATCHER.match(uri) != IMAGES)
			throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		check(uri);
		return db.update("images", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		Cursor c = db.query("images", new String[] { "_data" }, selection, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			if (c.getString(0) != null)
				new File(c.getString(0)).delete();
		}
		c.close();
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Null here; Android's provider returns a MIME type for this URI.
		return null;
	}
}
