package com.js.autochangers;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
