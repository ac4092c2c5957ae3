/*
 * Contract for loading a Config and reporting it through either a success or an error callback.
 */
package server;

public interface ConfigRepository {

    void get(Callback callback);

    interface Callback {

        void error(String errorMsg);

        void success(Config configResponse);
    }

}
