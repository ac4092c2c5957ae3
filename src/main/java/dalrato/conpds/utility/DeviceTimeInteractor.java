package dalrato.conpds.utility;

public interface DeviceTimeInteractor {

    /**
     * Called once the date check passed and the stored time was updated.
     */
    interface Callback {
        void timeHasUpdated();
    }

    /*
     * Here we can do:
     *
     * 1) Check that network is connected or WiFi is connected.
     * 2) AND
     * 3) Check if network settings are by automatic
     */
    void checkDate();

    /**
     * Should be at from onActivityResult() if you want check again a date.
     *
     * @param requestCode
     *         request
     */
    void handleActivityResult(int requestCode);
}
