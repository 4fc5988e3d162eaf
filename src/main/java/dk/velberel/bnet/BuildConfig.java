package dk.velberel.bnet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "dk.velberel.bnet.holbaek";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "holbaek";
    public static final int VERSION_CODE = 1834;
    public static final String VERSION_NAME = "3.2.1834-2d87497";
}
