package com.test.cyy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
