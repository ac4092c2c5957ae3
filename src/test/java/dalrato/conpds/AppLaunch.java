/*
 * Builds MainActivity through its whole start and walks its view tree depth first, printing the
 * text of each visible TextView. It then draws the same decor view into an ARGB bitmap and writes
 * that as a PNG.
 */
package dalrato.conpds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start in Robolectric (run by tools/start.sh, not by the test suite): launches the
 * manifest's launcher activity, prints the home screen's texts and writes its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // setup() takes the activity through creation to resumed and visible, so the decor view is
        // laid out and has the width and height the bitmap needs.
        View decor = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        printTexts(decor);
        Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target folder must already exist
        // there. try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden labels
        // are left out. A TextView is never a ViewGroup, so only groups recurse.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Home screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
