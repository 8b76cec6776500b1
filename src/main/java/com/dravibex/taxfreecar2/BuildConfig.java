package com.dravibex.taxfreecar2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
