package ru.mitario.cr3d_ru;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.mitario.cr3d_ru";
  public static final String BUILD_TYPE = "shipping";
  public static final String FLAVOR = "ruStoreX64";
  public static final int VERSION_CODE = 10029;
  public static final String VERSION_NAME = "1.1.0.10028-64";
  // Field from build type: shipping
  public static final Boolean MULTIDEX_LEGACY = false;
  public static final Boolean SHIPPING = true;
  // Field from product flavor: ruStoreX64
  public static final String FLAVOR_arch = "x64";
  // Field from product flavor: ruStoreX64
  public static final String FLAVOR_store = "ruStore";
  public static final String APPLICATION_STORE = "RUSTORE";
  public static final String STORE_RUSTORE_APPLICATION_ID = "YOUR_RUSTORE_APPLICATION_ID";
}
