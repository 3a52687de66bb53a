/*
 * Stand-in for the device's media provider (authority "media"), which is host code. A test
 * registers it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 * - call("scan_file", path): records the path and answers a new content://media/external/audio/media/<n>
 *   Uri under Intent.EXTRA_STREAM, as MediaScannerConnection reads it.
 * - The albums table: insert keeps rows; query answers _id, album and album_art of the rows whose
 *   album equals the selection argument, in _id order.
 */
package com.ixderex.mp3.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[] ALBUM_COLUMNS = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ALBUM_ART };
    private final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
    private final List<ContentValues> albums = new ArrayList<ContentValues>();

    /** The paths scanned so far, in order. */
    public List<String> scanned() {
        synchronized (scanned) {
            return new ArrayList<String>(scanned);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        synchronized (scanned) {
            scanned.add(arg);
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scanned.size()));
        }
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = projection != null ? projection : ALBUM_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
            return cursor;
        }
        for (ContentValues row : albums) {
            if (selectionArgs == null || selectionArgs[0].equals(row.getAsString(MediaStore.Audio.Albums.ALBUM))) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.Audio.Albums._ID, albums.size() + 1);
        albums.add(row);
        return ContentUris.withAppendedId(uri, albums.size());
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
