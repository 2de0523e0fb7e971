package ru.zaltevio.mydss.sdk.v2.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "ru.zaltevio.mydss.sdk.v2.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nfc";
  public static final String VERSION_NAME = "2.1.676-nfc";
}
