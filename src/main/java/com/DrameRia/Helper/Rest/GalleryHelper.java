/*
 * Lists image files from the MediaStore external images table as CustomGallery items that carry
 * each file's path and id. Only rows whose path names an existing file are kept, and the list is
 * reversed before it is returned.
 */
package com.DrameRia.Helper.Rest;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.DrameRia.CustomComp.Gallery.CustomGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryHelper {



    public ArrayList<CustomGallery> getGalleryPhotos(Activity activity) {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();

        try {
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            // No selection or sort order is passed, so rows come in the provider's order, and the
            // final reverse inverts that order.
            Cursor imagecursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null,
                    null, null);

            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();

                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    int id = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);

                    item.sdcardPath = imagecursor.getString(dataColumnIndex);
                    item.id = imagecursor.getInt(id);
                    if (item.sdcardPath != null && new File(item.sdcardPath).isFile()) {
                        galleryList.add(item);
                    }
                }
            }
            if (imagecursor != null) {
                imagecursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.reverse(galleryList);
        return galleryList;
    }

}
