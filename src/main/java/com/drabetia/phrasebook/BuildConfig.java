package com.drabetia.phrasebook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drabetia.phrasebook";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "19.0.0";
  public static final int VERSION_CODE = 80;
}
