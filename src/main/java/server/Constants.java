package server;

import separated.SeparatedConstants;

import dalrato.conpds.utility.CUtility;

class Constants {
    static final String CONFIG_FILE_PATH = SeparatedConstants.STR_DEFAULT_USERDIRECTORY+ "/config.json";
    static final String CONFIG_URL = CUtility.loadURL() + "/CONPDS/app/config.json";
}
