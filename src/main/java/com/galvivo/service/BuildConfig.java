package com.galvivo.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.galvivo.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.galvivo.service";
  public static final int VERSION_CODE = 4150600;
  public static final String VERSION_NAME = "4.15.6";
  public static final String LIBRARY_VERSION_NAME = "4.15.6";
  public static final int LIBRARY_VERSION_CODE = 4150600;
}
