package io.github.talvevik.weibo_kit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "io.github.talvevik.weibo_kit";
  public static final String LIBRARY_PACKAGE_NAME = "io.github.talvevik.weibo_kit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vendor";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
