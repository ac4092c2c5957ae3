/*
 * Fetches the device's public IP address from api.ipify.org on a one-shot background thread and
 * hands it to an IpCheckerCallback, which is therefore called on that worker thread, not the
 * caller's.
 */
package server;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExternalIpChecker {

    private static final String API_URL = "https://api.ipify.org";

    private ExternalIpChecker() {
    }

    public static void check(final IpCheckerCallback callback) {


        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = new HttpRequest(API_URL, "GET");
                    // Failures, including any throwable caught below, still go through success
                    // with the placeholder "-", since the callback has no error method.
                    if(request.code() != HttpURLConnection.HTTP_OK){
                        callback.success("-");
                        return;
                    }
                    String ip = request.body();
                    callback.success(ip);
                } catch (Throwable t) {
                    callback.success("-");
                }
            }
        });
        executor.shutdown();
    }
}
