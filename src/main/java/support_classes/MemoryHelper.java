/*
 * Bitmap memory helpers. They free bitmaps held by an ImageView, a bare Bitmap or a DrawingPanel's
 * drawing cache, and load images from a path. Loading goes through ImageConcealer.decodeFile or
 * plain BitmapFactory. The two decode methods catch OutOfMemoryError, log it and show a long
 * toast, then return null so the caller can continue.
 */
package support_classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import fennelio.DrawingPanel;

import functionality.encrypt_decrypt_image.ImageConcealer;

import dalrato.conpds.R;
import dalrato.conpds.doc.CConstant;

public class MemoryHelper {


    public static void recycleImageView(ImageView im_to_recycle) {
        if (im_to_recycle != null) {
            // The cast throws ClassCastException if the view holds a drawable other than a
            // BitmapDrawable.
            BitmapDrawable old_drawable = ((BitmapDrawable) im_to_recycle
                    .getDrawable());

            if (old_drawable != null) {
                Bitmap old_image = old_drawable
                        .getBitmap();

                if (old_image != null) {
                    old_image.recycle();
                }

                // Clears the view after recycling so it does not draw a recycled bitmap.
                im_to_recycle.setImageBitmap(null);
            }
        }
    }

    public static void recycleBitmap(Bitmap old_image) {
        // The isRecycled check keeps a second call on the same bitmap harmless.
        if (old_image != null && !old_image.isRecycled()) {
            old_image.recycle();
        }
    }

    public static void recycleDrawingPanel(DrawingPanel paint_sv) {
        if (paint_sv != null && paint_sv.getDrawingCache() != null) {
            Bitmap old_bitmap = paint_sv.getDrawingCache();

            if (old_bitmap != null) {
                old_bitmap.recycle();
            }
        }
    }


    /**
     * Reads the path from the launching intent's INTENT_PATH extra and shows it. The path is
     * returned even when decoding produced nothing or the extra was absent.
     */
    public static String getIntentSetImgPath(ImageView im_to_show_bitmap, Activity from_activity) {
        String file_path = from_activity.getIntent().getStringExtra(
                CConstant.INTENT_PATH);


        setImgByPathImgPath(im_to_show_bitmap, file_path, from_activity);

        return file_path;
    }

    public static void setImgByPathImgPath(ImageView im_to_show_bitmap, String file_path, Activity from_activity) {
        ImageConcealer image_hider = new ImageConcealer(
                from_activity);
        Bitmap image_from_file = image_hider.decodeFile(file_path);

        // If decoding returns null, the view keeps whatever image it had.
        if (image_from_file != null) {
            im_to_show_bitmap.setImageBitmap(image_from_file);
        }
    }

    public static Bitmap decodeBitmapAndCatchErrors(String bitmap_path, Context context) {
        Bitmap image_from_file = null;
        try {
            ImageConcealer image_hider = new ImageConcealer(context);
            image_from_file = image_hider.decodeFile(bitmap_path);
        } catch (OutOfMemoryError e) {
            LogHelper.appendLog(context.getResources().getString(
                    R.string.t_tst_error_out_of_memory));

            ToastHelper.useLongToast(
                    context,
                    context.getResources().getString(
                            R.string.t_tst_error_out_of_memory));
        }

        return image_from_file;
    }

    public static Bitmap decodeBitmapWithoutDecryption(String bitmap_path, Context context) {
        Bitmap image_from_file = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the raw file at full size with default options and no ImageConcealer step.
            // BitmapFactory returns null if it cannot decode the file.
            image_from_file = BitmapFactory.decodeFile(bitmap_path, options);
        } catch (OutOfMemoryError e) {
            LogHelper.appendLog(context.getResources().getString(
                    R.string.t_tst_error_out_of_memory));

            ToastHelper.useLongToast(
                    context,
                    context.getResources().getString(
                            R.string.t_tst_error_out_of_memory));
        }

        return image_from_file;
    }
}
