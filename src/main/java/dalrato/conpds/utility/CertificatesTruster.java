/*
 * Sets one shared, lazily built SSLSocketFactory on HTTPS connections and leaves plain HTTP
 * connections unchanged. The factory comes from a TLS SSLContext initialised with null key and
 * trust managers, so the platform defaults apply. If building it fails, the default HTTPS factory
 * is used instead. The hostname verifier field passes every check to the default verifier.
 */
package dalrato.conpds.utility;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;


import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;


class CertificatesTruster {


    private static SSLSocketFactory TRUSTED_FACTORY;
    private static HostnameVerifier verifier = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    private CertificatesTruster() {}


    public static void trustAll(HttpURLConnection connection){
        if (connection instanceof HttpsURLConnection)
        {
            HttpsURLConnection secured = (HttpsURLConnection) connection;
            secured.setSSLSocketFactory(getTrustedFactory());
        }
    }

    /**
     * Builds the factory on the first call and keeps it in the static field, so later connections
     * reuse the same instance.
     */
    private static SSLSocketFactory getTrustedFactory(){
        if (TRUSTED_FACTORY == null){
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                TRUSTED_FACTORY = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e){
                TRUSTED_FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();
            }
        }

        return TRUSTED_FACTORY;
    }
}
