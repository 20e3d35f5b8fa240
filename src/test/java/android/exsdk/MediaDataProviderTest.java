/*
 * Drives MediaDataProvider through the Robolectric application's ContentResolver, so each call
 * goes through the provider's URI matching rather than the database adapter directly. The first
 * test runs a full insert, query, update and delete cycle on the file table. The second checks
 * that an unmatched URI is rejected and that applyBatch commits or rolls back all of its
 * operations together. Both tests read the table back through titles(), which turns it into one
 * string to compare.
 */
package android.exsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.exsdk.media.provider.LocalFileDBAdapter;
import android.exsdk.media.provider.MediaDataProvider;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaDataProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri files = LocalFileDBAdapter.CONTENT_URI;

    /**
     * Builds the column values for one file row; every row uses the PDF MIME type, so only path
     * and title vary.
     */
    private static ContentValues file(String path, String title) {
        ContentValues values = new ContentValues();
        values.put(LocalFileDBAdapter.KEY_DATA, path);
        values.put(LocalFileDBAdapter.KEY_TITLE, title);
        values.put(LocalFileDBAdapter.KEY_MIME_TYPE, LocalFileDBAdapter.MIME_TYPE.PDF);
        return values;
    }

    /**
     * Joins every title in row-id order, each followed by a semicolon: rows a and b give "a;b;",
     * and an empty table gives "".
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = resolver.query(files, null, null, null, LocalFileDBAdapter.KEY_ROWID)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(cursor.getColumnIndex(LocalFileDBAdapter.KEY_TITLE))).append(';');
            }
        }
        return titles.toString();
    }

    @Test
    public void insertQueryUpdateDeleteThroughTheResolver() {
        assertEquals("content://com.android.mmedia.provider.media/file", files.toString());
        Uri first = resolver.insert(files, file("/sdcard/a.pdf", "a"));
        Uri second = resolver.insert(files, file("/sdcard/b.pdf", "b"));
        // Row ids start at 1 because Robolectric gives each test a fresh application and so a
        // fresh database; the returned URI is the table URI with the new id appended.
        assertEquals(files + "/1", first.toString());
        assertEquals(files + "/2", second.toString());
        assertEquals("a;b;", titles());

        ContentValues renamed = new ContentValues();
        renamed.put(LocalFileDBAdapter.KEY_TITLE, "c");
        // The update selects by path, so only the b.pdf row is renamed; deleting row id 1 then
        // removes a, which leaves the single title c.
        assertEquals(1, resolver.update(files, renamed, LocalFileDBAdapter.KEY_DATA + "=?", new String[] {"/sdcard/b.pdf"}));
        assertEquals(1, resolver.delete(files, LocalFileDBAdapter.KEY_ROWID + "=?", new String[] {"1"}));
        assertEquals("c;", titles());
    }

    @Test
    public void unknownUriThrowsAndABatchRunsInOneTransaction() throws Exception {
        Uri other = Uri.parse("content://" + MediaDataProvider.AUTHORITY + "/other");
        try {
            resolver.query(other, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Unknown URI"));
        }

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(files).withValues(file("/sdcard/x.pdf", "x")).build());
        batch.add(ContentProviderOperation.newInsert(files).withValues(file("/sdcard/y.pdf", "y")).build());
        // applyBatch returns one result per operation, here two for two inserts.
        assertEquals(2, resolver.applyBatch(MediaDataProvider.AUTHORITY, batch).length);
        assertEquals("x;y;", titles());

        // The list still holds the x and y inserts, so this batch has three operations; had those
        // two been kept, the table would read "x;y;x;y;", and the check below shows the failing
        // third one undid them.
        batch.add(ContentProviderOperation.newInsert(other).withValues(file("/sdcard/z.pdf", "z")).build());
        try {
            resolver.applyBatch(MediaDataProvider.AUTHORITY, batch);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("a failed batch leaves nothing behind", "x;y;", titles());
    }
}
