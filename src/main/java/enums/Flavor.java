package enums;

// Class: Flavor
// -----------------------------------------------------------------
// This class represents set of static strings which are used to
// identify different application flavors. This is needed for
// application separation, specific application version for
// different companies.
public class Flavor {

    public static String APMTERMINALS = "apmterminals";
    public static String CONPDS = "conpds";
    public static String MAERSK = "maerskline";
}
