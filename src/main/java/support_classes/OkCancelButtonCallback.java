/*
 * Callbacks for a two-button dialog, one per button.
 */
package support_classes;

public interface OkCancelButtonCallback {
    public void dialogOkButtonCallback();

    public void dialogCancelButtonCallback();
}
