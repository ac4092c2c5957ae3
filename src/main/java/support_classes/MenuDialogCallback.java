package support_classes;

/**
 * Each method handles one menu dialog button and takes no arguments.
 */
public interface MenuDialogCallback {
    /**
     * Is called when user press manual entry button in lost connection window (old name of window)
     */
    public void onManEntryBtnPress();

    /**
     * Is called when user presses last five containers button
     */
    public void onLastFiveContainersBtnPress();
}
