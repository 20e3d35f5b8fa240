/*
 * Routes each insert, query, update and delete to a per-table adapter, chosen by matching the URI
 * against the subclass's UriMatcher. The match code must equal a key in the map that getDBAdapters
 * returns. The nested open helper uses the same map to create every table when the database is
 * first opened, and to drop and recreate them all when the version changes. One ReentrantLock
 * serializes every CRUD call and batch, and applyBatch runs the whole batch inside one database
 * transaction. Subclasses supply the database name, version, matcher and adapter map.
 */
package android.exsdk.media.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseContentProvider extends ContentProvider
{

	/**
	 * Set in onCreate, and every database access goes through it, so no CRUD call works before the
	 * provider's onCreate has run.
	 */
	private BaseSQLiteOpenHelper mOpenHelper;
	/**
	 * One lock per provider instance. It must be reentrant because applyBatch holds it while
	 * super.applyBatch calls back into insert, update and delete on the same thread, and those
	 * lock again.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	public class BaseSQLiteOpenHelper extends SQLiteOpenHelper
	{
		private BaseContentProvider provider;
		
		public BaseSQLiteOpenHelper(Context context, BaseContentProvider provider, String name,int version)
		{
			super(context, name, null, version);
			this.provider = provider;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs inside getWritableDatabase, so the adapters get the database that is being
			// opened here rather than opening it again.
			HashMap<Integer, BaseContentProviderAdapter> map = provider.getDBAdapters(db);
			if(map != null){
				BaseContentProviderAdapter adapter;
				for(Integer key : map.keySet()){
					adapter = map.get(key);
					adapter.createTable();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			HashMap<Integer, BaseContentProviderAdapter> map = provider.getDBAdapters(db);
			if(map != null){
				BaseContentProviderAdapter adapter;
				for(Integer key : map.keySet()){
					adapter = map.get(key);
					// An upgrade keeps no rows: each table is dropped and then rebuilt empty by
					// onCreate. A null map drops nothing and creates nothing.
					adapter.dropTable();
				}
			}
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate()
	{
		mOpenHelper = new BaseSQLiteOpenHelper(getContext(), this, getDBName(), getDBVersion());
		return true;
	}
	
	private SQLiteDatabase getSQLiteDatabase(){
		return mOpenHelper.getWritableDatabase();
	}

	protected abstract HashMap<Integer, BaseContentProviderAdapter> getDBAdapters(SQLiteDatabase db);
	
	protected abstract UriMatcher getUriMatcher();
	
	protected abstract String getDBName();
	
	protected abstract int getDBVersion();

	@Override
	public String getType(Uri uri)
	{
		// Every URI gets a null MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		lock.lock();
		try
		{
			// getSQLiteDatabase opens the database first, and on the first call creates or
			// upgrades it, before the adapter map is fetched.
			HashMap<Integer, BaseContentProviderAdapter> map = getDBAdapters(getSQLiteDatabase());
			// Any code without an adapter key, including UriMatcher.NO_MATCH, ends in the
			// IllegalArgumentException below.
			int flag = getUriMatcher().match(uri);
			if (map != null && map.containsKey(flag))
			{
				BaseContentProviderAdapter adapter = map.get(flag);
				// The adapter throws SQLException when the insert fails; the finally block still
				// releases the lock.
				return adapter.insert(initialValues);

			} else
			{
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally
		{
			lock.unlock();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		lock.lock();
		try
		{
			HashMap<Integer, BaseContentProviderAdapter> map = getDBAdapters(getSQLiteDatabase());
			int flag = getUriMatcher().match(uri);
			if (map != null && map.containsKey(flag))
			{
				BaseContentProviderAdapter adapter = map.get(flag);
				// The lock is released once the Cursor is returned, so rows read from it later are
				// read outside the lock.
				return adapter.query(selection, projection, selectionArgs, sortOrder);
			} else
			{
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally
		{
			lock.unlock();
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{

		lock.lock();
		try
		{
			HashMap<Integer, BaseContentProviderAdapter> map = getDBAdapters(getSQLiteDatabase());
			int flag = getUriMatcher().match(uri);
			if (map != null && map.containsKey(flag))
			{
				BaseContentProviderAdapter adapter = map.get(flag);
				return adapter.delete(where, whereArgs);

			} else
			{
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally
		{
			lock.unlock();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		lock.lock();
		try
		{
			HashMap<Integer, BaseContentProviderAdapter> map = getDBAdapters(getSQLiteDatabase());
			int flag = getUriMatcher().match(uri);
			if (map != null && map.containsKey(flag))
			{
				BaseContentProviderAdapter adapter = map.get(flag);
				return adapter.update(values, selection, selectionArgs);

			} else
			{
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
	    lock.lock();
        try
        {
            return applyBatchInternal(operations);

        } finally
        {
            lock.unlock();
        }
    }
	
	private ContentProviderResult[] applyBatchInternal(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
     
		// This is the same cached database the adapters were built with, so their writes fall
		// inside this transaction.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentProviderResult[] result;
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped, and endTransaction
            // rolls back every earlier operation in the batch.
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
