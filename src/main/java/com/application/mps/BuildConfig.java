package com.application.mps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.application.sv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sv";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.20";
        public static final String WEB_SITE_NAME = "COCKFIGHT";
        public static final String API_SERVER_1 = "http://server-a.example";
    public static final String API_SERVER_2 = "http://server-b.example";
}
