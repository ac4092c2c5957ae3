package dalrato.conpds.ui.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the recognition, manual-input and take-more-images screens. It is a
 * FragmentActivity so that these screens can host support fragments.
 */
public class BaseFlashLiteActivity extends FragmentActivity {
}
