package com.misarel.AndroidAnimal.ad;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.misarel.AndroidAnimal.ad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fuse";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.102";
}
