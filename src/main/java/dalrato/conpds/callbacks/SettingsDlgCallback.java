package dalrato.conpds.callbacks;

/**
 * Receives the settings dialog's actions: OK with the server login check result, and the request
 * to send logs.
 */
public interface SettingsDlgCallback {
    void processOkButton(int loginResult);
    void sendLogsClicked();
}
