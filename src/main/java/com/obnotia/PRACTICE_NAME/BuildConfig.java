package com.obnotia.PRACTICE_NAME;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnotia.ortho";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "My_Ortho";
  public static final int VERSION_CODE = 794;
  public static final String VERSION_NAME = "7.94.0";
}
