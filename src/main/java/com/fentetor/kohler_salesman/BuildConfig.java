package com.fentetor.kohler_salesman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.fentetor.kohler_salesman";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fentetor_release";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean DEBUG = false;
}
