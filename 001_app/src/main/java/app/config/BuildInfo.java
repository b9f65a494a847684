/*
 * Compile-time build constants that mark a release build with debugging off and fix the version
 * code and name.
 */
package app.config;

public final class BuildInfo {
   public static final boolean DEBUG = false;
   public static final String PACKAGE_NAME = "com.example.granny7";
   public static final String BUILD_TYPE = "release";
   public static final int VERSION_CODE = 25;
   public static final String VERSION_NAME = "0.25";
   public static final Boolean ENABLED_FLAG = Boolean.TRUE;
}
