package dalrato.conpds.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import dalrato.conpds.R;
import dalrato.conpds.ui.fragments.GalleryFragment;

/**
 * Hosts GalleryFragment, which reads the case date and the chosen photo from this activity's
 * intent. Back asks the fragment first, so unsaved drawings can be kept.
 */
public class ShowGalleryFragmentActivity extends FragmentActivity {

    private GalleryFragment galleryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_gallery);

        // Added in code: the fragment gives no view when the case folder holds no photos.
        galleryFragment = new GalleryFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.gallery_fragment_container, galleryFragment).commit();
    }

    @Override
    public void onBackPressed() {
        boolean isConsumed;
        try {
            isConsumed = galleryFragment.onBackPressed();
        } catch (NullPointerException e) {
            // No photo was loaded into the drawing panel, so there is nothing to keep.
            isConsumed = false;
        }
        if (!isConsumed) {
            finish();
        }
    }
}
