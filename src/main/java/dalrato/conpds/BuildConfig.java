package dalrato.conpds;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dalrato.conpds";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "conpds";
  public static final int VERSION_CODE = 183;
  public static final String VERSION_NAME = "3.16";
  public static final int BUILD_NUMBER = 1;
}
