package com.belsavio.adventure;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvanix.un.ysvi";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22083101;
  public static final String VERSION_NAME = "1.2.2";
}
