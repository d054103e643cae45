package com.wellebex.mykj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.wellebex.mykj";
  public static final String BUILD_TYPE = "release";
  public static final int g_current_oem = 2;
  public static final String FLAVOR = "WELLEBEX";
  public static final int VERSION_CODE = 20240927;
  public static final String VERSION_NAME = "1.8.7";
}
