/*
 * Stand-in for the device's telephony provider (authority "telephony"), which is host code. A test
 * registers it with Robolectric.setupContentProvider(TelephonyStandIn.class, "telephony") and sets
 * the preferred APN's proxy; content://telephony/carriers/preferapn then answers one row with its
 * proxy and port columns.
 */
package com.ixderex.mp3.android.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class TelephonyStandIn extends ContentProvider {
    private String proxy;
    private String port;

    public void setPreferredApnProxy(String proxy, String port) {
        this.proxy = proxy;
        this.port = port;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "proxy", "port" });
        if ("/carriers/preferapn".equals(uri.getPath()) && proxy != null) {
            cursor.addRow(new Object[] { proxy, port });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
