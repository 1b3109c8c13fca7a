package com.velrivel.android.consumer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samplegrocer.downtown.googleplay";
  public static final String BUILD_TYPE = "google";
  public static final String FLAVOR = "samplegrocer";
  public static final int VERSION_CODE = 1496869108;
  public static final String VERSION_NAME = "20250421";
  public static final String VELRIVEL_ENV = "samplegrocer";
  public static final String APP_BUILD = "2055";
  public static final Boolean IS_ENV_SWITCH_ENABLED = true;
}
