/*
 * Static fields that several screens read and write to carry the eraser's settings between them.
 */
package com.DrameRia.Helper.Eraser;

/**
 * State of the eraser flow, shared by the galleries, the background dialog and the eraser editor.
 */
public class EraserController {
    /**
     * What lies under the eraser: 0 a colour, 1 a texture, 2 nothing (scratch), 3 a picked image.
     */
    public static int CURRENT_BGD_SELECTED;
    /**
     * Colour of the masked layer when CURRENT_BGD_SELECTED is 0.
     */
    public static int CURRENT_BACKGROUND;
    /**
     * Drawable id tiled as the masked layer when CURRENT_BGD_SELECTED is 1.
     */
    public static int CURRENT_ERASER_TEXTURE;
    /**
     * 0 the masked layer is selected, 1 the background.
     */
    public static int CURRENT_SELECTED;
    /**
     * True while the gallery is open from the eraser editor's edit button.
     */
    public static boolean CLICKED_ON_EDIT = false;
}
