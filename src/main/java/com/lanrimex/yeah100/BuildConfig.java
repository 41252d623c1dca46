package com.lanrimex.yeah100;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrimex.yeah100";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "3.2.2";
  public static final String BASE_URL = "http://edu.example/app/remote";
}
