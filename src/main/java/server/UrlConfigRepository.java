/*
 * Downloads the config on a single background thread, so the callback runs on that worker thread.
 * It logs in to the server URL from CUtility.loadURL() and fetches the file at CONFIG_PATH with
 * the returned token. It then saves the file to CONFIG_FILE_PATH for FileConfigRepository to read
 * offline, parses it and reports the result. Each path through run calls logout with the token
 * exactly once.
 */
package server;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support_classes.FileUtils;

import dalrato.conpds.doc.CConstant;
import dalrato.conpds.utility.CUtility;
import dalrato.conpds.utility.CrushFtpUtility;

public class UrlConfigRepository implements ConfigRepository {

    private Context c;
    private String login;

    public UrlConfigRepository(Context c, String login) {
        this.c = c;
        this.login = login;
    }

    @Override
    public void get(final Callback callback) {
        Log.d("ConfigFunctionality", "Used url repository");

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String url = CUtility.loadURL();
                // The same login string is passed as both of the first two arguments, as it is in
                // every logout call.
                final String tokenKey = CrushFtpUtility.login(login, login, url, c);
                if (tokenKey == null || tokenKey.equals(CConstant.RESPONSE_TAG_FAILURE_VALUE)) {
                    CrushFtpUtility.logout(login, login, tokenKey, url);
                    callback.error("Can't read config file");
                    return;
                }

                final String configStr = CrushFtpUtility.getConfig(tokenKey, url + Constants.CONFIG_PATH, c);
                if (configStr != null) {
                    Config config;
                    try {
                        // The file is written before parsing, so the local copy is replaced even
                        // if the text then fails to parse.
                        FileUtils.writeStringInFile(Constants.CONFIG_FILE_PATH, configStr);
                        config = new Gson().fromJson(configStr, Config.class);
                        callback.success(config);
                    } catch (Exception e) {
                        CrushFtpUtility.logout(login, login, tokenKey, url);
                        callback.error(e.getMessage());
                        // Returning here skips the logout at the end, which this branch has
                        // already done.
                        return;
                    }
                } else {
                    callback.error("Can't read config file");
                }

                CrushFtpUtility.logout(login, login, tokenKey, url);
            }
        });
        executor.shutdown();
    }
}
