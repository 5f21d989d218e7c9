/*
 * Exposes rows of the SQLite table "glshare" to other apps through one content URI ending in the
 * "key" path. Each query, insert, update and delete first matches the URI against that single
 * pattern and throws IllegalArgumentException for anything else, while getType returns null
 * instead. Selection, arguments, projection and sort order pass straight through to SQLite. Writes
 * notify observers of the given URI, and query cursors are registered for that URI, so open
 * cursors learn about later changes.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider{

    /**
     * Code the matcher returns for the key path. Only the bare path is registered, so a URI with
     * an appended row id does not match.
     */
    public static final int             MATCH_KEY           = 1;

    public static final String          CONTENT_TYPE        = "vnd.android.cursor.dir/mt-key";

    private  static final String        AUTHORITY           = "com.solsatra.android.ANMP.GloftMACS.KeyProvider";
    private  static final String        KEY_PATH            = "key";
    public static final Uri             CONTENT_URI         = Uri.parse("content://" + AUTHORITY + "/" + KEY_PATH);
    /**
     * Unregistered URIs yield NO_MATCH, which every switch below sends to its default case.
     */
    private static final UriMatcher     uriMatcher          = new UriMatcher(UriMatcher.NO_MATCH);

    private KeyDatabaseHelper           dbHelper;

    static {
        uriMatcher.addURI(AUTHORITY, KEY_PATH, MATCH_KEY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType                             = uriMatcher.match(uri);
        // The writable database is opened before the URI is checked, so an invalid URI can still
        // cause the database to be opened.
        SQLiteDatabase db                       = dbHelper.getWritableDatabase();
        int rowsDeleted                         = 0;

        switch(uriType){
            case MATCH_KEY:
                // A null selection deletes every row in the table.
                rowsDeleted =   db.delete(
                                "glshare",
                                selection,
                                selectionArgs);
                break;
            default:
                throw  new IllegalArgumentException("Unknown or Invalid URI " + uri);
        }

        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {

        // Unknown URIs yield null rather than an exception.
        String type = null;

        switch (uriMatcher.match(uri)) {

            case MATCH_KEY:
                type = CONTENT_TYPE;
                break;

            default:
                break;
        };

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if(uriMatcher.match(uri) != MATCH_KEY){
            throw new IllegalArgumentException("Invalid URI for insert");
        }

        SQLiteDatabase db                       = dbHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
        // SQLException.
        long rowID = db.insert("glshare", null, values);

        Uri resultUri = null;
        if (rowID >0 ) {
            // For example, row id 7 yields the content URI with "/7" appended. Observers are
            // notified of the base URI, not the new row's URI.
            resultUri = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start. The database itself is only requested later,
        // inside each operation.
        dbHelper = new KeyDatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder  queryBuilder        = new SQLiteQueryBuilder();

        queryBuilder.setTables("glshare");

        int uriType         = uriMatcher.match(uri);
        switch (uriType) {
            case MATCH_KEY:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        // No grouping or having clause is applied, so rows come back as stored, filtered only by
        // the caller's selection.
        Cursor cursor = queryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // Ties the cursor to the base URI, so the notifyChange calls in insert, update and delete
        // reach it.
        cursor.setNotificationUri(contentResolver, uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int uriType         = uriMatcher.match(uri);
        SQLiteDatabase db   = dbHelper.getWritableDatabase();
        int rowsUpdated     = 0;

        switch (uriType) {

            case MATCH_KEY:
                // Returns the number of changed rows. As with delete, observers are notified even
                // when that number is 0.
                rowsUpdated = db.update(
                        "glshare",
                        values,
                        selection,
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

}
