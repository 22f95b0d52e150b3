/*
 * Takes the place of the media store provider under MediaStore.AUTHORITY so the app's image
 * queries read files the test wrote. install registers it and empties the shared static list.
 * addPhoto writes a real PNG and appends a row. query reads that list for the external images URI
 * only. Other operations change nothing.
 */
package com.DrameRia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The device's media store, the host's part: external images are the files a test adds, sorted by
 * date taken when the query asks for it.
 */
public class MediaStoreFake extends ContentProvider {
    /**
     * Static, so rows persist across tests until install clears them. Each row is {absolute path,
     * id, date taken}.
     */
    static final ArrayList<Object[]> rows = new ArrayList<>();

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a picture of one colour under the public Pictures folder and lists it.
     */
    public static String addPhoto(String name, int color, long dateTaken) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The id is the row's 1-based position: the first photo gets 1, the second 2. It does not
        // change when a query sorts.
        rows.add(new Object[]{file.getAbsolutePath(), rows.size() + 1, dateTaken});
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the path and id columns are exposed. The date is used for sorting and never
        // returned.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID});
        // Any other URI gets an empty cursor with the same columns.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
            return cursor;
        // Sorting a copy keeps rows in insertion order for later queries.
        ArrayList<Object[]> sorted = new ArrayList<>(rows);
        // Only this exact order string sorts. Any other, or null, keeps insertion order. With
        // dates 100 then 300, the 300 row comes first.
        if ("datetaken DESC".equals(sortOrder)) {
            Collections.sort(sorted, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    // Arguments reversed for newest first. The cast needs the third value to be a
                    // boxed Long, which addPhoto's long provides.
                    return Long.compare((Long) b[2], (Long) a[2]);
                }
            });
        }
        for (Object[] row : sorted)
            cursor.addRow(new Object[]{row[0], row[1]});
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
