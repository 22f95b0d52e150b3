/*
 * Abstract source of the folder that holds an album of a given name.
 */
package com.DrameRia.CustomComp;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
