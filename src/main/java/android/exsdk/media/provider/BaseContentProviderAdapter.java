/*
 * Wraps one SQLite table: insert, update, delete, query and clear go straight to the given
 * database on the configured table. createTable builds CREATE TABLE from the column name/type
 * pairs, and a successful insert is reported as the content URI with the new row id appended.
 */
package android.exsdk.media.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public abstract class BaseContentProviderAdapter
{
	private static final String TAG = "DB";

	private final String TABLE_NAME;
	private final String TABLE_COLUMNS[];
	private final String COLUMN_TO_TYPE[][];
	private final SQLiteDatabase mDb;
	private final Uri CONTENT_URI;

	public BaseContentProviderAdapter(SQLiteDatabase db, String tableName, String[] columnsProjection, String[][] cloumnToType, Uri content_uri)
	{
		mDb = db;
		TABLE_NAME = tableName;
		TABLE_COLUMNS = columnsProjection;
		COLUMN_TO_TYPE = cloumnToType;
		CONTENT_URI = content_uri;
	}

	public Uri insert(ContentValues initialValues)
	{
		ContentValues values;

		if (initialValues != null)
		{
			values = new ContentValues(initialValues);

		} else
		{
			values = new ContentValues();
		}

		// SQLiteDatabase.insert returns -1 on failure, and any id of 0 or less leads to the
		// SQLException below. With empty values and a null nullColumnHack the insert fails.
		long rowId = mDb.insert(TABLE_NAME, null, values);
		if (rowId > 0)
		{
			return ContentUris.withAppendedId(CONTENT_URI, rowId);
		}

		throw new SQLException("Failed to insert row into server db");
	}

	public int update(ContentValues values, String selection, String[] selectionArgs)
	{
		return mDb.update(TABLE_NAME, values, selection, selectionArgs);
	}

	public int delete(String where, String[] whereArgs)
	{
		return mDb.delete(TABLE_NAME, where, whereArgs);
	}

	public Cursor query(String selection, String[] columns, String[] selectionArgs, String sortOrder)
	{
		// A null column list falls back to the full column set given at construction.
		String[] projection = columns == null ? TABLE_COLUMNS : columns;
		
		return mDb.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	public void createTable()
	{
		Log.d(TAG, "createTable " + TABLE_NAME);
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE " + TABLE_NAME + " (");
		// Example: pairs {{"_id","INTEGER PRIMARY KEY"},{"title","TEXT"}} give "CREATE TABLE t
		// (_id INTEGER PRIMARY KEY,title TEXT);". A comma goes only between pairs, and each pair
		// needs at least two entries.
		for (int i = 0; i < COLUMN_TO_TYPE.length; i++)
		{
			if (i == COLUMN_TO_TYPE.length - 1)
			{
				sb.append(COLUMN_TO_TYPE[i][0] + " " + COLUMN_TO_TYPE[i][1]);
			} else
			{
				sb.append(COLUMN_TO_TYPE[i][0] + " " + COLUMN_TO_TYPE[i][1] + ",");
			}
		}
		sb.append(");");
		mDb.execSQL(sb.toString());
	}

	public void dropTable()
	{
		mDb.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
	
	public void clearTable(){
		// The null where clause deletes every row; the table itself stays.
		mDb.delete(TABLE_NAME, null, null);
	}
}
