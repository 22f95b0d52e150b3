/*
 * Draws the editor's picture in fixed layers, bottom to top: the masked layer, then the photos and
 * stickers in the order they were added, then the stroke bitmap, then the frame. Images are placed
 * lazily: a layer whose placed flag is false gets a fitted, centred matrix on the next draw, and a
 * size change clears every flag. The mask and frame bitmaps are also built at view size when first
 * needed, and dropped when their source changes. The static DRAW_MODE chooses what a touch does.
 */
package com.DrameRia.CustomComp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.Helper.Rest.Frame;

import java.util.ArrayList;

/**
 * The editor's picture over its container's background: the eraser's masked layer, the photos and
 * stickers, the drawn strokes and the frame. Out of draw mode a touch selects and drags an image;
 * in draw mode it draws, or with eraser set clears strokes and the masked layer.
 */
public class WorkAreaView extends View {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_STICKER = 2;
    public static boolean firstCanvasInit = true;
    /**
     * This is static, so all instances share it, and the editor also resets it when it leaves the
     * draw tools.
     */
    public static boolean DRAW_MODE = false;
    public static boolean isImageSelected = false;
    public static boolean lookAtLastValues = false;
    public static boolean isFirstText = true;

    public boolean eraser;

    public static class Layer {
        public Bitmap bitmap;
        public String path;
        int type;
        Matrix matrix = new Matrix();
        /**
         * False means the matrix is stale. The next draw overwrites it through place, which
         * discards any drag.
         */
        boolean placed;
    }

    ArrayList<Layer> layers = new ArrayList<>();
    Layer selected;
    /**
     * maskSource is the bitmap as given. maskLayer is the view-sized copy that the eraser clears,
     * so dropping it discards all erasing.
     */
    Bitmap maskSource, maskLayer, drawLayer, frameBitmap;
    boolean maskTiled;
    Frame frame;
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    float lastX, lastY;

    public WorkAreaView(Context context) {
        super(context);
        init();
    }

    public WorkAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDraw() {
        eraser = false;
        DRAW_MODE = true;
        // Removes the CLEAR mode that setErase may have left, so strokes paint again.
        strokePaint.setXfermode(null);
        // Colour and width are read from DrameRia when this is called. Later changes there take
        // effect only on the next setDraw.
        strokePaint.setColor(DrameRia.CURRENT_DRAW_COLOR);
        strokePaint.setStrokeWidth(DrameRia.CURRENT_BRUSH_STROKE);
    }

    public void setErase() {
        eraser = true;
        DRAW_MODE = true;
        // CLEAR makes every pixel under the stroke fully transparent instead of painting it.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStrokeWidth(DrameRia.CURRENT_ERASE_STROKE);
    }

    public void addImage(Bitmap bitmap, String path, int type) {
        Layer layer = new Layer();
        layer.bitmap = bitmap;
        layer.path = path;
        layer.type = type;
        layers.add(layer);
        selected = layer;
        isImageSelected = true;
        invalidate();
    }

    /**
     * Puts the bitmap in place of the last image of that type, or adds it when there is none.
     */
    public void replaceLastImage(Bitmap bitmap, String path, int type) {
        Layer layer = getLastImage(type);
        if (layer == null) {
            addImage(bitmap, path, type);
            return;
        }
        layer.bitmap = bitmap;
        layer.path = path;
        // The new bitmap may have a different size, so it is refitted and centred on the next draw
        // and loses its old position.
        layer.placed = false;
        invalidate();
    }

    public Layer getLastImage(int type) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).type == type)
                return layers.get(i);
        }
        return null;
    }

    public void selectLastImageByType(int type) {
        selected = getLastImage(type);
        isImageSelected = selected != null;
    }

    /**
     * The selected image when it is a photo, else the last photo; null when there is none.
     */
    public Layer getSelectedPhoto() {
        return selected != null && selected.type == TYPE_PHOTO ? selected : getLastImage(TYPE_PHOTO);
    }

    public void setLayerBitmap(Layer layer, Bitmap bitmap) {
        layer.bitmap = bitmap;
        invalidate();
    }

    /**
     * The eraser's masked layer: the bitmap stretched over the view, or tiled across it.
     */
    public void setMaskLayer(Bitmap source, boolean tiled) {
        maskSource = source;
        maskTiled = tiled;
        // The built mask, and anything erased from it, is discarded. A new one is made from source
        // on the next draw.
        maskLayer = null;
        invalidate();
    }

    public void addFrame(Frame frame) {
        this.frame = frame;
        frameBitmap = null;
        invalidate();
    }

    public void removeFrame() {
        frame = null;
        frameBitmap = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0)
            return;
        // Strokes survive a resize, because the old stroke bitmap is stretched to the new size
        // instead of being replaced.
        drawLayer = drawLayer == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : Bitmap.createScaledBitmap(drawLayer, w, h, true);
        if (maskLayer != null)
            maskLayer = Bitmap.createScaledBitmap(maskLayer, w, h, true);
        // The frame is rebuilt at the new size on the next draw, and all images are refitted then
        // too.
        frameBitmap = null;
        for (Layer layer : layers)
            layer.placed = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0)
            return;
        // This call builds the mask when first needed, and the field is then read directly.
        if (maskLayer() != null)
            canvas.drawBitmap(maskLayer, 0, 0, bitmapPaint);
        for (Layer layer : layers) {
            if (!layer.placed)
                place(layer);
            // Each layer's matrix holds its position and scale. The later a layer is in the list,
            // the higher it is drawn.
            canvas.drawBitmap(layer.bitmap, layer.matrix, bitmapPaint);
        }
        if (drawLayer != null)
            canvas.drawBitmap(drawLayer, 0, 0, null);
        if (frame != null) {
            if (frameBitmap == null)
                frameBitmap = makeFrameBitmap();
            canvas.drawBitmap(frameBitmap, 0, 0, bitmapPaint);
        }
    }

    private Bitmap maskLayer() {
        if (maskLayer == null && maskSource != null && getWidth() > 0)
            maskLayer = makeMaskLayer();
        return maskLayer;
    }

    private Bitmap makeMaskLayer() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        if (maskTiled) {
            Paint paint = new Paint();
            // REPEAT on both axes tiles the source from the top-left corner. For example, a 64x64
            // texture on a 640x480 view repeats 10 times across and 7.5 times down.
            paint.setShader(new BitmapShader(maskSource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawPaint(paint);
        } else {
            // A null source rect takes the whole bitmap and stretches it to the view without
            // keeping its aspect, so a 1x1 colour image fills the view with that colour.
            canvas.drawBitmap(maskSource, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        return mask;
    }

    /**
     * The frame's drawable stretched over the view. A pattern frame keeps only the drawable's
     * shape, filled with its texture, else its colour.
     */
    private Bitmap makeFrameBitmap() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), frame.getResource());
        if (drawable != null)
            canvas.drawBitmap(drawable, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        if (frame.isPatern()) {
            Paint fill = new Paint();
            // SRC_IN draws the fill only where the frame drawn above already has alpha. The frame
            // keeps its shape but its pixels are replaced.
            fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // A texture id of zero or less means there is no texture, and the frame's colour is
            // used instead.
            Bitmap texture = frame.getTextureResource() > 0 ? BitmapFactory.decodeResource(getResources(), frame.getTextureResource()) : null;
            if (texture != null)
                fill.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            else
                fill.setColor(frame.getColor());
            canvas.drawPaint(fill);
        }
        return result;
    }

    /**
     * A photo is fitted to the view, a sticker to a third of its width, both centred.
     */
    private void place(Layer layer) {
        float room = layer.type == TYPE_PHOTO ? 1f : 1f / 3;
        // Photo example: a 2000x1000 bitmap on a 1000x1000 view gives min(0.5, 1) = 0.5, so it is
        // drawn 1000x500 and shifted down by 250. Sticker example: 300x300 on a 900x600 view gives
        // min(1, 0.667) = 0.667, so it is drawn 200x200 at (350, 200).
        float scale = Math.min(getWidth() * room / layer.bitmap.getWidth(), getHeight() * room / layer.bitmap.getHeight());
        // setScale replaces the whole matrix, which is why placing a layer discards earlier drags.
        layer.matrix.setScale(scale, scale);
        layer.matrix.postTranslate((getWidth() - layer.bitmap.getWidth() * scale) / 2, (getHeight() - layer.bitmap.getHeight() * scale) / 2);
        layer.placed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // The first point only anchors the next segment. In draw mode it paints nothing itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            if (!DRAW_MODE)
                selectAt(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            if (DRAW_MODE) {
                // Both move and up events extend the line from the last point, so the stroke ends
                // exactly where the finger lifted.
                stroke(drawLayer, x, y);
                if (eraser)
                    stroke(maskLayer(), x, y);
            } else if (selected != null) {
                // The drag is a translation added after the existing scale, so the image moves by
                // exactly the finger's offset in view pixels.
                selected.matrix.postTranslate(x - lastX, y - lastY);
            }
            lastX = x;
            lastY = y;
            invalidate();
        }
        return true;
    }

    private void stroke(Bitmap target, float x, float y) {
        if (target != null)
            new Canvas(target).drawLine(lastX, lastY, x, y, strokePaint);
    }

    private void selectAt(float x, float y) {
        selected = null;
        // The search runs from the last layer down, so the topmost image under the finger wins,
        // and it stops at the first hit.
        for (int i = layers.size() - 1; i >= 0 && selected == null; i--) {
            Layer layer = layers.get(i);
            RectF bounds = new RectF(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
            // Matrices here hold only scale and translation, so the mapped rectangle is exactly
            // the image's area on screen.
            layer.matrix.mapRect(bounds);
            if (bounds.contains(x, y))
                selected = layer;
        }
        isImageSelected = selected != null;
    }

    /**
     * Recycles the layers' bitmaps; the view shows nothing afterwards.
     */
    public void recycle() {
        for (Layer layer : layers)
            layer.bitmap.recycle();
        layers.clear();
        selected = null;
        maskSource = null;
        maskLayer = null;
        frame = null;
        frameBitmap = null;
    }
}
