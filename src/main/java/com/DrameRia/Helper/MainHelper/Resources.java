/*
 * Builds the grid items for each picker type and, for the same items, their thumbnails.
 * getSourcePhotos picks a source by type: hex colours and aspects from Constants, a fixed list of
 * four filters, fixed stroke widths, or drawables found by reflection over R.drawable whose names
 * start with a settings prefix. It stores the context that addDrawables and
 * populateBitmapArrayByTypeForAdapter use, so it must run first on the same instance.
 * checkSettingsConfiguration checks the same prefixes up front.
 */
package com.DrameRia.Helper.MainHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.DrameRia.CustomComp.CustomGridInfo;
import com.DrameRia.Helper.GPUImage.GPUImage;
import com.DrameRia.Helper.GPUImage.GPUImageColorInvertFilter;
import com.DrameRia.Helper.GPUImage.GPUImageFilter;
import com.DrameRia.Helper.GPUImage.GPUImageGrayscaleFilter;
import com.DrameRia.Helper.GPUImage.GPUImageSepiaFilter;
import com.DrameRia.Model.Constants;
import com.DrameRia.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The items of every picker type, from the settings and the drawables named by their prefixes.
 */
public class Resources {
    public static boolean isMultiDerivats = false;
    /**
     * Widths as strings, where a grid position picks one: position 3 gives 30, and its thumbnail
     * dot is 30 pixels across.
     */
    static final String[] STROKE_WIDTHS = {"5", "10", "20", "30", "45"};
    /**
     * Side of the square stroke thumbnails; the largest width, 45, fits inside it.
     */
    static final int THUMBNAIL_SIZE = 100;

    /**
     * Set by getSourcePhotos and read by the other instance methods.
     */
    private Context context;

    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPallete) {
        this.context = context;
        Constants constants = Constants.getInstance(context);
        ArrayList<CustomGridInfo> items = new ArrayList<>();
        // With isPallete set, the background, second frame and eraser background pickers list
        // colours; without it they fall through to the pattern branch below.
        if (type == DrameRia.DRAW_COLOR || type == DrameRia.COLOR
                || (isPallete && (type == DrameRia.BACKGROUND || type == DrameRia.FRAME2 || type == DrameRia.BGD_ERASER))) {
            for (String color : constants.getColors()) {
                CustomGridInfo item = new CustomGridInfo();
                // Colours are stored without the leading '#'. parseColor throws
                // IllegalArgumentException on a string it cannot read.
                item.color = Color.parseColor("#" + color);
                item.value = color;
                items.add(item);
            }
        } else if (type == DrameRia.BACKGROUND || type == DrameRia.FRAME2 || type == DrameRia.BGD_ERASER) {
            addDrawables(items, constants.getPatternPrefix());
        } else if (type == DrameRia.ASPECT) {
            for (String aspect : constants.getAspects()) {
                CustomGridInfo item = new CustomGridInfo();
                item.value = aspect;
                // An aspect such as 16:9 maps to the drawable icon_aspect_16_9. getIdentifier
                // gives 0 when no such drawable exists, and an item with id 0 gets no thumbnail.
                item.resourceName = "icon_aspect_" + aspect.replace(':', '_');
                item.resource = context.getResources().getIdentifier(item.resourceName, "drawable", context.getPackageName());
                items.add(item);
            }
        } else if (type == DrameRia.FILTER) {
            // A filter's index here is its grid position: 0 plain, 1 grey, 2 sepia, 3 inverted.
            GPUImageFilter[] filters = {new GPUImageFilter(), new GPUImageGrayscaleFilter(), new GPUImageSepiaFilter(), new GPUImageColorInvertFilter()};
            for (int i = 0; i < filters.length; i++) {
                CustomGridInfo item = new CustomGridInfo();
                item.objectValue = filters[i];
                item.redniBroj = i;
                items.add(item);
            }
        } else if (type == DrameRia.ADD || type == DrameRia.EDIT) {
            addDrawables(items, constants.getStickerPrefix());
        } else if (type == DrameRia.BRUSH || type == DrameRia.ERASE || type == DrameRia.SPLASH_DRAW || type == DrameRia.SPLASH_ERASE) {
            for (String width : STROKE_WIDTHS) {
                CustomGridInfo item = new CustomGridInfo();
                item.value = width;
                items.add(item);
            }
        } else if (type == DrameRia.FRAME) {
            // Three groups are added in this order, each sorted on its own: the no_frame entry,
            // then the framePrefix drawables and the framePrefixResizable drawables whose names
            // continue with 1_1_.
            addDrawables(items, "no_frame");
            addDrawables(items, constants.getFramePrefix() + "1_1_");
            addDrawables(items, constants.getFramePrefixResizable() + "1_1_");
        }
        return items;
    }

    /**
     * Every drawable whose name starts with prefix, ordered by the number after it.
     */
    private void addDrawables(ArrayList<CustomGridInfo> items, String prefix) {
        // Sorting starts at this index, so drawables added by an earlier call keep their place
        // ahead of this group.
        int first = items.size();
        // Class.getFields returns the fields in no set order, so the sort below is what gives a
        // stable grid.
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith(prefix))
                continue;
            CustomGridInfo item = new CustomGridInfo();
            item.resourceName = name;
            item.value = name;
            item.resource = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            try {
                // The rest of the name after the prefix is the sort key: sticker_12 under the
                // prefix sticker_ gives 12.
                item.redniBroj = Integer.parseInt(name.substring(prefix.length()));
            } catch (NumberFormatException e) {
                // A name with nothing or non-digits after the prefix sorts as 0, ahead of the
                // numbered ones; no_frame itself is such a case.
                item.redniBroj = 0;
            }
            int at = items.size();
            // Insertion sort that walks back only past larger keys, so equal keys keep their
            // arrival order. If keys 3, 1, 2 arrive, the group becomes 3, then 1 3, then 1 2 3.
            while (at > first && items.get(at - 1).redniBroj > item.redniBroj)
                at--;
            items.add(at, item);
        }
    }

    /**
     * A thumbnail for each item, null where the cell shows the item's colour: filters rendered
     * through gpuImage on its image, stroke widths as a dot of that size, drawables decoded.
     */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> items, int type, GPUImage gpuImage) {
        // One entry per item, in the same order, so an adapter can index both lists by position.
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (CustomGridInfo item : items) {
            Bitmap bitmap = null;
            if (type == DrameRia.FILTER) {
                // Each item's filter is set on the shared gpuImage in turn, so gpuImage keeps the
                // last item's filter afterwards. Without a gpuImage the filter cells get null.
                if (gpuImage != null) {
                    gpuImage.setFilter((GPUImageFilter) item.objectValue);
                    bitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } else if (type == DrameRia.BRUSH || type == DrameRia.ERASE || type == DrameRia.SPLASH_DRAW || type == DrameRia.SPLASH_ERASE) {
                bitmap = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // A black dot centred in the thumbnail, with a diameter equal to the width value:
                // 20 draws a radius of 10 at (50, 50).
                new Canvas(bitmap).drawCircle(THUMBNAIL_SIZE / 2f, THUMBNAIL_SIZE / 2f, Integer.parseInt(item.value) / 2f, paint);
            } else if (item.resource != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), item.resource);
            }
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * "" when the settings were read and each prefix names at least one drawable, else what is
     * wrong.
     */
    public String checkSettingsConfiguration(Context context) {
        Constants constants = Constants.getInstance(context);
        // parseSuccess is the static flag that SettingsParser leaves false when loading failed.
        if (!Constants.parseSuccess)
            return "The settings file could not be read.";
        // The prefixes are checked in this order. The first one that is null or matches no
        // drawable is reported, and a null one prints as null.
        String[] prefixes = {constants.getFramePrefix(), constants.getFramePrefixResizable(), constants.getPatternPrefix(), constants.getStickerPrefix()};
        for (String prefix : prefixes) {
            if (prefix == null || !hasDrawable(prefix))
                return "No drawable is named with the prefix " + prefix + " of the settings.";
        }
        return "";
    }

    /**
     * Scans every drawable field and stops at the first match.
     */
    private boolean hasDrawable(String prefix) {
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(prefix))
                return true;
        }
        return false;
    }
}
