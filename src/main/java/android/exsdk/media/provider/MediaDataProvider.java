/*
 * Concrete provider for the "cache" database at version 1. Its matcher maps the "file" path under
 * its authority to LOCAL_FILE, and its adapter map maps that code to a single LocalFileDBAdapter.
 */
package android.exsdk.media.provider;

import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class MediaDataProvider extends  BaseContentProvider
{
	
	
	public static final String AUTHORITY = "com.android.mmedia.provider.media";
	public static final String SCHEME = "content://";
	
	private static final String DB_NAME = "cache";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, which loses all stored rows.
	 */
	private static final int DB_VERSION = 1;
	
	/**
	 * Shared key between the matcher and the adapter map; the two must agree, or every URI is
	 * rejected as unknown.
	 */
	protected static final int LOCAL_FILE = 1;
	
	protected static final UriMatcher sUriMatcher;
	static
	{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, LocalFileDBAdapter.PATH, LOCAL_FILE);
		
	}

	private HashMap<Integer, BaseContentProviderAdapter> mMapDBAdapters = null;

	public MediaDataProvider() {
		
	}

	@Override
	protected String getDBName(){
		return DB_NAME;
	}
	
	@Override
	protected int getDBVersion(){
		return DB_VERSION;
	}
	
	@Override
	protected UriMatcher getUriMatcher()
	{
		return sUriMatcher;
	}

	@Override
	public HashMap<Integer, BaseContentProviderAdapter> getDBAdapters(SQLiteDatabase db)
	{

		// Built once. The adapter keeps the first database handed in, and the db argument of later
		// calls is ignored.
		if (mMapDBAdapters == null)
		{
			mMapDBAdapters = new HashMap<Integer, BaseContentProviderAdapter>();
			mMapDBAdapters.put(LOCAL_FILE, new LocalFileDBAdapter(db));
		}
		return mMapDBAdapters;
	}

	
}
