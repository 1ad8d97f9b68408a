package com.dalrolio.ecg.chatui.skin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dalrolio.ecg.chatui.skin";
    /**
     * @deprecated APPLICATION_ID is unreliable in library projects and may not
     *             correspond to the library's package name. Use
     *             LIBRARY_PACKAGE_NAME with caution and do not use either for
     *             business logic (e.g., comparison with R class).
     */
    @Deprecated
    public static final String APPLICATION_ID = "com.dalrolio.ecg.chatui.skin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "theWalkingDead";
    public static final int VERSION_CODE = 74;
    public static final String VERSION_NAME = "1.7.4";


    public static final boolean allianceEnable = true;
    public static final boolean campEnable = true;
    public static final boolean corpsEnable = true;
    public static final boolean countryEnable = true;
    public static final boolean tvtEnable = true;
    public static final boolean battlefieldEnable = true;
    public static final boolean mateEnable = false;
    public static final boolean globalEnable = false;
    public static final boolean plunderEnable = true;
    public static final boolean languageEnable = false;
    public static final boolean customEnable = true;
}
