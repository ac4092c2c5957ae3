package dalrato.conpds.callbacks;

/**
 * Receives the settings dialog's actions: OK with the chosen zoom level, and the request to send
 * logs.
 */
public interface SettingsDlgCallback {
    void processOkButton(int zoom);
    void sendLogsClicked();
}
