/*
 * Declares one back-press hook that returns a boolean to its caller.
 */
package dalrato.conpds.callbacks;

public interface OnBackButtonListener {
    boolean onBackPressed();
}
