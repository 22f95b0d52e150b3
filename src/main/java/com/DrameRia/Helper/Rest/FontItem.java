/*
 * Pairs an id and display name with a Typeface built in the constructor from the file string.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.graphics.Typeface;

public class FontItem {
    public int itemId;
    public Typeface typeface;
    public String itemName;
    public String font;

    public FontItem(int id, String name, String file, Context context) {
        this.itemId = id;
        this.itemName = name;
        this.font = file;

        // Matching is exact and case-sensitive, so "Bold" is loaded from the assets fonts folder;
        // a null file string throws before any branch.
        if (font.equals("normal")) {
            typeface = Typeface.create((Typeface) null, Typeface.NORMAL);
        } else if (font.equals("bold")) {
            typeface = Typeface.create((Typeface) null, Typeface.BOLD);
        } else if (font.equals("italic"))
        {
            typeface = Typeface.create((Typeface) null, Typeface.ITALIC);
        }

        else {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        }
    }
}
