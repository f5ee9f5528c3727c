/*
 * Stand-in for Android's contacts provider, which Robolectric lacks: the phone rows of
 * ContactsContract.CommonDataKinds.Phone (display_name, data1) in a SQLite table in memory. A query
 * runs the caller's projection, selection and order on them. A test or try registers it under
 * ContactsContract.AUTHORITY and inserts the rows it needs.
 */
package com.zenreria.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsHost extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phone (display_name TEXT, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any uri reads the same phone table here, whereas Android's contacts provider picks its
        // rows by the uri, so a contacts or raw-contacts uri there gives other rows than phone
        // rows.
        return db.query("phone", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("phone", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
