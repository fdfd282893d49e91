package jp.co.welvolio.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.welvolio.android";
    public static final String BUILD_TYPE = "released";
    public static final String FLAVOR = "docomo";
    public static final int VERSION_CODE = 3400;
    public static final String VERSION_NAME = "3.4.0";
}
