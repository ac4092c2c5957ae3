package support_classes;

/**
 * Callback in case dialog with message and one button (OK button) invoked
 */
public interface OkButtonCallback {
    /**
     * Called after the user presses OK. Takes no arguments.
     */
    void messageDialogOkButtonCallback();
}
