package fennelio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.widget.RelativeLayout;

import functionality.encrypt_decrypt_image.ImageConcealer;
import functionality.save_bitmap_processor.PathCustom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import dalrato.conpds.doc.EvLog;

/**
 * Paints, arrow geometry and bitmap loading/merging for DrawingPanel and the gallery.
 */
public class DrawOnCanvasHelper {

    private static final float STROKE_WIDTH = 5f;
    // Fits the 35 px high black box DrawingPanel draws behind every note.
    private static final float TEXT_SIZE = 24f;
    private static final float ARROW_HEAD_LENGTH = 30f;
    private static final double ARROW_HEAD_ANGLE = Math.PI / 6;

    public static Paint initPaintForFigures(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        return paint;
    }

    public static Paint initPaintForArrow(int color) {
        Paint paint = initPaintForFigures(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    public static Paint initPaintForText() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TEXT_SIZE);
        return paint;
    }

    public static Paint initPaintBlack() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Rebuilds the path as a shaft from start to end and two head strokes going back from end.
     */
    public static void changePathVariableForArrowDrawing(PathCustom path, PointF start, PointF end) {
        path.clearActions();
        path.addMoveToAction(start.x, start.y);
        path.addLineToAction(end.x, end.y);

        double angle = Math.atan2(end.y - start.y, end.x - start.x);
        for (double side : new double[]{-ARROW_HEAD_ANGLE, ARROW_HEAD_ANGLE}) {
            path.addMoveToAction(end.x, end.y);
            path.addLineToAction((float) (end.x - ARROW_HEAD_LENGTH * Math.cos(angle + side)),
                    (float) (end.y - ARROW_HEAD_LENGTH * Math.sin(angle + side)));
        }
    }

    /**
     * The panel's layout size is the scaled bitmap's size (width, height), which DrawingPanel
     * also uses for its shapes bitmap.
     */
    public static DrawingPanel getDrawingPanel(List<Integer> sizesAfterScale, Context context,
                                               GestureDetector gestureDetector, DrawCallback drawCallback) {
        DrawingPanel drawingPanel = new DrawingPanel(context, Color.RED, gestureDetector, drawCallback);
        drawingPanel.setLayoutParams(new RelativeLayout.LayoutParams(sizesAfterScale.get(0), sizesAfterScale.get(1)));
        return drawingPanel;
    }

    /**
     * Decrypts the image, adds its width and height to sizesAfterDownloading, scales it to fit the
     * screen width and activeScreenSize (the screen height when not set) and adds the scaled width
     * and height to sizesAfterScale. Returns null when the image cannot be read or memory runs out.
     */
    public static Bitmap loadAnalyzeSizesAndScaleBitmap(String path, int activeScreenSize, List<Integer> sizesAfterScale,
                                                        List<Integer> sizesAfterDownloading, Context context) {
        try {
            Bitmap original = new ImageConcealer(context).decodeFile(path);
            if (original == null) {
                return null;
            }
            sizesAfterDownloading.add(original.getWidth());
            sizesAfterDownloading.add(original.getHeight());

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int maxHeight = activeScreenSize > 0 ? activeScreenSize : metrics.heightPixels;
            float scale = Math.min((float) metrics.widthPixels / original.getWidth(), (float) maxHeight / original.getHeight());
            int width = Math.max(1, Math.round(original.getWidth() * scale));
            int height = Math.max(1, Math.round(original.getHeight() * scale));

            Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);
            if (scaled != original) {
                original.recycle();
            }
            sizesAfterScale.add(width);
            sizesAfterScale.add(height);
            return scaled;
        } catch (OutOfMemoryError e) {
            EvLog.d("Out of memory while loading " + path);
            return null;
        }
    }

    /**
     * Decrypts the image at imagePath and draws the view-sized overlay on it, stretched to the
     * original size (width, height) in sizesAfterDownloading. Returns null when the image cannot
     * be read or memory runs out.
     */
    public static Bitmap mergeBitmapsAndSave(Bitmap overlay, String imagePath, List<Integer> sizesAfterDownloading,
                                             Context context) {
        try {
            Bitmap base = new ImageConcealer(context).decodeFile(imagePath);
            if (base == null) {
                return null;
            }
            Bitmap merged = base.copy(Bitmap.Config.ARGB_8888, true);
            base.recycle();
            if (overlay != null && !overlay.isRecycled()) {
                Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, sizesAfterDownloading.get(0),
                        sizesAfterDownloading.get(1), true);
                new Canvas(merged).drawBitmap(scaledOverlay, 0, 0, null);
                if (scaledOverlay != overlay) {
                    scaledOverlay.recycle();
                }
            }
            return merged;
        } catch (OutOfMemoryError e) {
            EvLog.d("Out of memory while merging shapes into " + imagePath);
            return null;
        }
    }

    public static void saveBitmapWithoutEncryption(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            EvLog.d("Cannot save bitmap to " + path + " : " + e.getMessage());
        }
    }
}
