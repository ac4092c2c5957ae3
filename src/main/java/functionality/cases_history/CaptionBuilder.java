/*
 * Turns a photo count into a localized caption: empty for zero, the one-photo string for one,
 * otherwise the number, a space and the plural string.
 */
package functionality.cases_history;

import android.content.Context;

import dalrato.conpds.R;

public class CaptionBuilder {
    private Context context;

    public CaptionBuilder(Context context) {
        this.context = context;
    }


    public String makeCaption(int imagesCount) {
        // Negative counts match no branch and also return this empty string.
        String caption = "";
        if (imagesCount == 0) {
            return caption;
        } else if (imagesCount == 1) {
            caption  = context.getResources().getString(R.string.t_one_photo);
        } else if (imagesCount > 1) {
            caption  = Integer.toString(imagesCount) + " " + context.getResources().getString(R.string.t_photos);
        }

        return caption;
    }
}
