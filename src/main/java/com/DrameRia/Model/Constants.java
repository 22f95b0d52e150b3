/*
 * Holds the app's editing settings in one lazily built shared instance: getInstance creates it,
 * has a SettingsParser load settings, then orders the five resource-ID lists by their second
 * value. Most options are instance fields behind getters and setters, while the color strings, the
 * resource lists and parseSuccess are static, so they are shared whichever instance exists. Extra
 * options are kept as strings through putValue and getValue. After resetSettings, the next
 * getInstance builds and loads everything again, starting from new empty resource lists.
 */
package com.DrameRia.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.DrameRia.Pareser.SettingsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
    /**
     * These static strings are not touched by resetSettings or the constructor, so they keep their
     * values across a reload.
     */
    public static String pipLivePreviewEffectsBgd;

    public static String fontSelectionSelectedBackgroundColor;
    public static String fontSelectionSelectedColor;
    public static String fontSelectionNotSelectedColor;

    public static String defaultBackgroundColor;
    public static String defaultDrawingColor;
    public static String defaultFontColor;
    public static String defaultFontStrokeColor;

    public static boolean dialogReturn;
    /**
     * Shared instance; null until the first getInstance call and again after resetSettings.
     */
    private static Constants ourInstance;
    /**
     * Each list is replaced with an empty one whenever a new instance is built, and is sorted
     * ascending by Pair.second once loading finishes.
     */
    public static ArrayList<Pair<Integer, Integer>> mainResIDs;
    public static ArrayList<Pair<Integer, Integer>> formatResIDs;
    public static ArrayList<Pair<Integer, Integer>> photoResIDs;
    public static ArrayList<Pair<Integer, Integer>> drawResIDs;
    public static ArrayList<Pair<Integer, Integer>> stickersResIDs;

    /**
     * Only the failure path in getInstance writes this field, setting it to false.
     */
    public static boolean parseSuccess;

    static SettingsParser settingsParser;
    /**
     * Only clears the reference; the old instance's fields and the static values stay as they were
     * until the next getInstance rebuilds.
     */
    public static void resetSettings() {
        ourInstance = null;
    }

    public static Constants getInstance(Context context) {
        if (ourInstance == null) {
            // The instance is stored before loading starts, so if loading throws, later calls
            // still return this same instance and do not retry.
            ourInstance = new Constants(context);
            settingsParser = new SettingsParser(context);
            try {
                // Runs after the constructor has created the empty lists and the settings map, so
                // the parser works on fresh collections.
                settingsParser.loadSettings();
                // The sorts run only if loadSettings returned normally; an exception from either
                // step lands in the same catch.
                BubbleSort(mainResIDs);
                BubbleSort(formatResIDs);
                BubbleSort(photoResIDs);
                BubbleSort(drawResIDs);
                BubbleSort(stickersResIDs);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Figures", "Exception parse xml :" + e);
                // The exception is logged and swallowed, so callers get a usable but possibly
                // half-filled instance and must check parseSuccess.
                parseSuccess = false;
            }
        }
        return ourInstance;
    }

    // sorts the pairs ascending by their second value
    public static void BubbleSort(ArrayList<Pair<Integer, Integer>> list) {
        // Starts true so the first pass always runs; an empty or one-item list finishes after that
        // single pass, as size()-1 leaves no comparisons.
        boolean is_swapped = true;
        Pair<Integer, Integer> temp;
        // Each pass bubbles the largest remaining second value to the end; passes repeat until one
        // makes no swap. Example: seconds 3,1,2 become 1,3,2 then 1,2,3 in the first pass, and the
        // second pass finds nothing to swap and stops.
        while (is_swapped) {
            is_swapped = false;
            for (int i = 0; i < list.size()-1; i++) {
                // Strict greater-than keeps pairs with equal second values in their original
                // order; a null second would throw when unboxed for the comparison.
                if (list.get(i).second > list.get(i+1).second) {
                    temp = list.get(i);
                    list.set(i ,list.get(i+1));
                    list.set(i+1 ,temp);
                    is_swapped = true;
                }
            }
        }
    }

    private Constants(Context context) {
        // Builds new list objects for the static fields, so references to the old lists held
        // elsewhere no longer see later additions.
        mainResIDs = new ArrayList<>();
        formatResIDs = new ArrayList<>();
        photoResIDs = new ArrayList<>();
        drawResIDs = new ArrayList<>();
        stickersResIDs = new ArrayList<>();
        // Created here so putValue and getValue never see a null map.
        settings = new HashMap<>();
    }
    // Path for frame images
    String framePrefix;
    String framePrefixResizable;

    // path for pattern images
    String patternPrefix;

    // path for sticker images
    String stickerPrefix;

    // options for user to choose. on / off
    boolean background;
    boolean gallery;
    boolean frame;
    boolean photo;
    boolean stickers;
    boolean text;
    boolean draw;
    boolean singlePhoto;
    boolean flip;
    boolean duplicate;
    // to see if user selected a pic
    public boolean isPicSelected;

    // selected bitmap and its path
    public Bitmap selectedPic;
    public String selectedPicPath;

    // is background eraser menu opened
    boolean backgroundEraser;

    // amount of locked frames
    int lockedFrames, lockedFramesResizable, lockedPatterns, lockedStickers;

    int dialyUnlock;

    // aspects allowed by the user
    ArrayList<String> aspects = new ArrayList<>();

    // fonts and colors
    ArrayList<Font> fonts = new ArrayList<>();
    ArrayList<String> colors = new ArrayList<>();
    String selectedFontColor;

    // yes no boolean values
    boolean blender, freeEdit, mirror, pip, faceSwap, splash, collage;

    public int drawCount = 0;
    public int textCount = 0;
    public int stickersCount = 0;
    public int photoCount = 0;
    public int formatCount = 0;
    public int mainCount = 0;

    String pathDialog;

    // key/value settings that have no field of their own
    HashMap<String, String> settings;

    /**
     * An existing key has its value replaced. The map accepts null keys and values, and the false
     * result only appears if put itself throws.
     */
    public boolean putValue(String key, String value) {
        try {
            settings.put(key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public String getValue(String key) {
        return settings.get(key);
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isGallery() {
        return gallery;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    public boolean isFrame() {
        return frame;
    }

    public void setFrame(boolean frame) {
        this.frame = frame;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isStickers() {
        return stickers;
    }

    public void setStickers(boolean stickers) {
        this.stickers = stickers;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public String getFramePrefix() {
        return framePrefix;
    }

    public void setFramePrefix(String framePrefix) {
        this.framePrefix = framePrefix;
    }

    public String getFramePrefixResizable() {
        return framePrefixResizable;
    }

    public void setFramePrefixResizable(String framePrefixResizable) {
        this.framePrefixResizable = framePrefixResizable;
    }

    public String getPatternPrefix() {
        return patternPrefix;
    }

    public void setPatternPrefix(String patternPrefix) {
        this.patternPrefix = patternPrefix;
    }

    public String getStickerPrefix() {
        return stickerPrefix;
    }

    public void setStickerPrefix(String stickerPrefix) {
        this.stickerPrefix = stickerPrefix;
    }

    public int getLockedFrames() {
        return lockedFrames;
    }

    public void setLockedFrames(int lockedFrames) {
        this.lockedFrames = lockedFrames;
    }

    public int getLockedFramesResizable() {
        return lockedFramesResizable;
    }

    public void setLockedFramesResizable(int lockedFramesResizable) {
        this.lockedFramesResizable = lockedFramesResizable;
    }

    public int getLockedPatterns() {
        return lockedPatterns;
    }

    public void setLockedPatterns(int lockedPatterns) {
        this.lockedPatterns = lockedPatterns;
    }

    public int getLockedStickers() {
        return lockedStickers;
    }

    public void setLockedStickers(int lockedStickers) {
        this.lockedStickers = lockedStickers;
    }

    public int getDialyUnlock() {
        return dialyUnlock;
    }

    public void setDialyUnlock(int dialyUnlock) {
        this.dialyUnlock = dialyUnlock;
    }

    /**
     * Hands out the live list, so changes made by the caller show up in this object; the fonts and
     * colors getters behave the same way.
     */
    public ArrayList<String> getAspects() {
        return aspects;
    }

    public void setAspects(ArrayList<String> aspects) {
        this.aspects = aspects;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    /**
     * Stored as given with no checks; only getPathDialog reads it back.
     */
    public void setPathDialog(String pathDialog) {
        this.pathDialog = pathDialog;
    }

    public String getPathDialog() {
        return pathDialog;
    }

    public boolean isBlender() {
        return blender;
    }

    public void setBlender(boolean blender) {
        this.blender = blender;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public void setFreeEdit(boolean freeEdit) {
        this.freeEdit = freeEdit;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPip() {
        return pip;
    }

    public void setPip(boolean pip) {
        this.pip = pip;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(boolean faceSwap) {
        this.faceSwap = faceSwap;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isCollage() {
        return collage;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public void setBackgroundEraser(boolean backgroundEraser) {
        this.backgroundEraser = backgroundEraser;
    }

    public String getSelectedFontColor() {
        return selectedFontColor;
    }

    public void setSelectedFontColor(String selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
    }

    /**
     * The field is public as well, so it may be changed directly without this setter pair.
     */
    public boolean isPicSelected() {
        return isPicSelected;
    }

    public void setIsPicSelected(boolean picSelected) {
        isPicSelected = picSelected;
    }

    public Bitmap getSelectedPic() {
        return selectedPic;
    }

    /**
     * Keeps the reference passed in; selectedPicPath is a separate field and is not updated along
     * with it.
     */
    public void setSelectedPic(Bitmap selectedPic) {
        this.selectedPic = selectedPic;
    }

    public String getSelectedPicPath() {
        return selectedPicPath;
    }

    public void setSelectedPicPath(String selectedPicPath) {
        this.selectedPicPath = selectedPicPath;
    }
}
