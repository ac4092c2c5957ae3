/*
 * Receives the external IP, or "-" when ExternalIpChecker could not get it.
 */
package server;

public interface IpCheckerCallback {

    void success(String ip);
}
