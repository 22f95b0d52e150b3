/*
 * Resolves an album name to a folder of that name under the shared Pictures directory. The folder
 * is only named here, not created.
 */
package com.DrameRia.CustomComp;

import android.os.Environment;

import java.io.File;

/**
 * The album is a folder of that name under the public Pictures folder.
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
