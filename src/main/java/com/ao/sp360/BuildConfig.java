package com.ao.sp360;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jkimaging.pixprosp360";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Dv136";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "2.5.15";
}
