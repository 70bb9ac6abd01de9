package com.galvivo.iapv4;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galvivo.iapv4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 150600;
  public static final String VERSION_NAME = "15.6.0";
  @Deprecated
  public static final String APPLICATION_ID = "com.galvivo.iapv4";
  public static final int LIBRARY_VERSION_CODE = 150600;
  public static final String LIBRARY_VERSION_NAME = "15.6.0";
}
