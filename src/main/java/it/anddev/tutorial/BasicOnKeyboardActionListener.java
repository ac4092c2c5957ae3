/*
 * Forwards each on-screen key press to ActivityManInput as a single key code, through the activity
 * held since construction; presses, releases, typed text and swipes do nothing.
 */
package it.anddev.tutorial;

import android.inputmethodservice.KeyboardView;

import dalrato.conpds.ActivityManInput;

/**
 * Passes each key code of the on-screen keyboard to ActivityManInput; other keyboard events are
 * ignored.
 */
public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    private final ActivityManInput activity;

    public BasicOnKeyboardActionListener(ActivityManInput activity) {
        this.activity = activity;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Only primaryCode goes on, and the alternative codes in keyCodes are dropped, so the
        // activity sees exactly one code per press.
        activity.onKeyEvent(primaryCode);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
