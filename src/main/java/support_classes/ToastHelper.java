/*
 * Lets callers show a long or short toast from any thread. The four public methods differ only in
 * argument order and duration, and each passes to one private method that builds and shows the
 * toast later on the main thread. A call therefore returns at once, before the toast appears.
 */
package support_classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread by posting them to the main looper.
 */
public class ToastHelper {

    public static void doInUIThread(String msg, Context context) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void doInUIThreadShort(String msg, Context context) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void useLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void useShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String msg, final int duration) {
        // A new Handler on the main looper is made per call. The Runnable captures the final
        // parameters, so Toast.makeText runs on the main thread even when the caller is a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
