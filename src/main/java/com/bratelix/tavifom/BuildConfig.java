package com.bratelix.tavifom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bratelix.tavifom";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 301110;
  public static final String VERSION_NAME = "30.11.10";
}
