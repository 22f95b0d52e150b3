/*
 * Implements FileIO over two places: named files in a folder under the shared Pictures directory,
 * named after the app_name string, and the read-only assets in the APK. Every name resolves
 * through returnFile, so reading, writing and existence checks agree on the path.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.os.Environment;

import com.DrameRia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the public Pictures/<app_name> folder, and the app's assets.
 */
public class AndroidFileIO implements FileIO {
    Context context;
    File folder;

    public AndroidFileIO(Context context) {
        this.context = context;
        // The folder path is only computed here; nothing is created until writeFile.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    @Override
    public InputStream readFile(String fileName) throws IOException {
        // No folder is made here, so a missing file or folder throws FileNotFoundException.
        return new FileInputStream(returnFile(fileName));
    }

    @Override
    public InputStream readAsset(String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // mkdirs returns false when it cannot create the folder. The exists check before it keeps
        // an existing folder from counting as a failure.
        if (!folder.exists() && !folder.mkdirs())
            throw new IOException("Cannot make " + folder);
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(folder, fileName);
    }

    @Override
    public boolean fileExsist(String f) {
        return returnFile(f).exists();
    }
}
