package com.my.cyuyan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
