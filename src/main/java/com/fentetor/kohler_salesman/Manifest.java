package com.fentetor.kohler_salesman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Equals the application id plus ".permission.JPUSH_MESSAGE".
     */
    public static final String JPUSH_MESSAGE="com.fentetor.kohler_salesman.permission.JPUSH_MESSAGE";
  }
}
