/*
 * Declares the "file" table for local files: its column names, SQL types, default projection and
 * content URI. It binds them to the generic table adapter.
 */
package android.exsdk.media.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LocalFileDBAdapter extends BaseContentProviderAdapter
{

	public static final String KEY_ROWID = "_id"; //主键
	public static final String KEY_FILE_SIZE = "size"; //文件大小,int64
	public static final String KEY_DATE_ADDED = "date_added"; //时间,int64
	public static final String KEY_TITLE = "title";
	public static final String KEY_MIME_TYPE = "mime_type";
	public static final String KEY_LOCAL = "local";

	public static final String KEY_DATA = "_data";
	
	public static final String PATH = "file";
	private static final String TABLE_NAME = "file";
	/**
	 * Default projection for queries with null columns; it must name the same columns that
	 * COLUMN_TO_TYPE creates.
	 */
	private static final String[] COLUMNS = new String[]
	{ KEY_ROWID, KEY_DATA, KEY_TITLE, KEY_FILE_SIZE, KEY_DATE_ADDED, KEY_MIME_TYPE, KEY_LOCAL};

	/**
	 * An INTEGER PRIMARY KEY column aliases the SQLite rowid, so the id that insert returns equals
	 * _id and appears in the returned URI.
	 */
	private static final String[][] COLUMN_TO_TYPE = new String[][]
	{
		{ KEY_ROWID, "INTEGER PRIMARY KEY" }, { KEY_DATA, "TEXT" }, 
		{KEY_TITLE, "TEXT" }, {KEY_FILE_SIZE, "INTEGER" }, {KEY_DATE_ADDED, "INTEGER" }, { KEY_MIME_TYPE, "TEXT" }, { KEY_LOCAL, "TEXT" } 
	};
	
	public static final Uri CONTENT_URI  = Uri.parse(MediaDataProvider.SCHEME + MediaDataProvider.AUTHORITY + "/" + PATH);
	
	/**
	 * MIME strings for the mime_type column; nothing here checks that stored values come from this
	 * set.
	 */
	public static class MIME_TYPE {
		public static final String MOV = "video/mov";
		public static final String DOC = "file/doc";
		public static final String XLS = "file/xls";
		public static final String PPT = "file/ppt";
		public static final String PDF = "file/pdf";
		public static final String TXT = "file/txt";
	}

	public LocalFileDBAdapter(SQLiteDatabase db)
	{
		super(db, TABLE_NAME, COLUMNS, COLUMN_TO_TYPE, CONTENT_URI);
	}

}
