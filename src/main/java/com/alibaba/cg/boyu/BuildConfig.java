package com.alibaba.cg.boyu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alibaba.cg.boyu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "boyu";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean isAgilePluginMode = false;
}
