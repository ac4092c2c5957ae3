/*
 * Holds the local config file path, which is written after a download and read when offline, and
 * the server-relative config path.
 */
package server;

import separated.SeparatedConstants;

class Constants {
    static final String CONFIG_FILE_PATH = SeparatedConstants.STR_DEFAULT_USERDIRECTORY+ "/config.json";
    static final String CONFIG_PATH = "/CONPDS/app/config.json";
}
