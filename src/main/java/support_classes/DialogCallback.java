/*
 * Called when the sync button in the directory list dialog is pressed.
 */
package support_classes;

public interface DialogCallback {
    void caseHistorySyncClicked();
}
