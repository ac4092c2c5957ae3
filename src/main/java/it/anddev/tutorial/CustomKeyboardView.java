/*
 * A KeyboardView whose showWithAnimation attaches an animation and switches the view to VISIBLE
 * only when that animation ends, so the keyboard keeps its current visibility while it animates.
 */
package it.anddev.tutorial;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithAnimation(Animation animation) {
        // setAnimationListener holds a single listener, so this replaces any listener the caller
        // had already set on the same Animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        setAnimation(animation);
    }

}
