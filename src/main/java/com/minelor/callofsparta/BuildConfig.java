package com.minelor.callofsparta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minelor.callofsparta";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 506;
  public static final String VERSION_NAME = "5.0.6";
}
