/*
 * Reads the config JSON synchronously from the local CONFIG_FILE_PATH on the caller's thread and
 * parses it with Gson, calling success with the result or error with a fixed message.
 */
package server;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class FileConfigRepository implements ConfigRepository {

    public FileConfigRepository() {
    }

    @Override
    public void get(Callback callback) {
        Log.d("ConfigFunctionality", "Used file repository");

        File configFile = new File(Constants.CONFIG_FILE_PATH);
        try {
            String configStr = FileUtils.readFileToString(configFile);
            Config config = new Gson().fromJson(configStr, Config.class);
            callback.success(config);
        } catch (Throwable throwable) {
            callback.error("Can't read config file");
        }
    }
}
