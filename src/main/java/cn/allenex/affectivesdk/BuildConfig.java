package cn.allenex.affectivesdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "cn.allenex.affectivesdk";
    public static final String BUILD_TYPE = "release";
}
