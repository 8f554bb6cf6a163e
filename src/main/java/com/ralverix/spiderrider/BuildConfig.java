package com.ralverix.spiderrider;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
