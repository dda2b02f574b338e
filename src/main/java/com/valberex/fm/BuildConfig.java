package com.valberex.fm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
