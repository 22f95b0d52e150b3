/*
 * Starts a media scan of one file as soon as it is constructed. The result arrives in
 * onScanCompleted, which does nothing with it.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store, so that galleries show it.
 */
public class SingleMediaScanner implements MediaScannerConnection.OnScanCompletedListener {

    public SingleMediaScanner(Context context, File file) {
        // A null MIME type lets the scanner infer the type from the file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, this);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
