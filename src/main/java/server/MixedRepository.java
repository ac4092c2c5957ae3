/*
 * Chooses a config source on every get call. With a connected network it downloads through
 * UrlConfigRepository, logging in with the value from
 * CacheDeviceIdProcessor.generateAndSetDeviceId; otherwise it reads the saved file through
 * FileConfigRepository. The callback is passed straight through, so the thread it runs on depends
 * on the chosen repository.
 */
package server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import functionality.cache_device_id_functionality.CacheDeviceIdProcessor;

public class MixedRepository implements ConfigRepository {

    private Context c;

    public MixedRepository(Context c){
        this.c = c;
    }

    @Override
    public void get(Callback callback) {
        Log.d("ConfigFunctionality", "Used mixed repository");

        ConfigRepository repository;
        if(isNetworkAvailable(c)){
            repository = new UrlConfigRepository(c, CacheDeviceIdProcessor.generateAndSetDeviceId(c));
        }else{
            repository = new FileConfigRepository();
        }
        repository.get(callback);
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
