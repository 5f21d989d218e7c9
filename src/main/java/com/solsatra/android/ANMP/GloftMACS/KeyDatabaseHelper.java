/*
 * SQLiteOpenHelper for version 1 of glshare.db; onCreate builds the one glshare table when the
 * file is first created.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens glshare.db, which holds the key and value pairs that KeyProvider shares.
 */
class KeyDatabaseHelper extends SQLiteOpenHelper {

    KeyDatabaseHelper(Context context) {
        super(context, "glshare.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key has no UNIQUE constraint, so the table itself allows the same key on several rows.
        db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
