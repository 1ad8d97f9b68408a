package com.lanvetor.chatui.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanvetor.chatui.sdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.lanvetor.chatui.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "theWalkingDead";
  public static final int VERSION_CODE = 2024100902;
  public static final String VERSION_NAME = "2024100902";
  // Fields from the variant
  public static final boolean allianceEnable = true;
  public static final boolean battlefieldEnable = true;
  public static final boolean campEnable = true;
  public static final boolean corpsEnable = true;
  public static final boolean countryEnable = true;
  public static final boolean customEnable = true;
  public static final boolean globalEnable = false;
  public static final boolean languageEnable = false;
  public static final boolean mateEnable = false;
  public static final boolean plunderEnable = true;
  public static final boolean tvtEnable = true;
}
