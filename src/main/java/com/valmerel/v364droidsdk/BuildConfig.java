package com.valmerel.v364droidsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.valmerel.v364droidsdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 201001;
  public static final String VERSION_NAME = "2.1.0";
  // Field from product flavor: 
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.valmerel.v364droidsdk";
}
