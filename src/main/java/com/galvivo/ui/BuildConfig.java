package com.galvivo.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
  public static final int LIBRARY_VERSION_CODE = 150600;
  public static final String LIBRARY_VERSION_NAME = "15.6.0";
  public static final int VERSION_CODE = 150600;
  public static final String VERSION_NAME = "15.6.0";
  // Custom fields from default config
  public static final String LIBRARY_PACKAGE_NAME = "com.galvivo.ui";
  @Deprecated
  public static final String APPLICATION_ID = "com.galvivo.ui";
  // Field from default config.
  public static final String FLAVOR = "";
}
