package com.galdetix.android.checkpoints.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.galdetix.android.checkpoints.plugin";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "civ";
  public static final int VERSION_CODE = 1729480841;
  public static final String VERSION_NAME = "1.0 (a14b89e4) - [5.2.0]";
  public static final String ATAK_PACKAGE_NAME = "com.galdetix.app.civ";
}
