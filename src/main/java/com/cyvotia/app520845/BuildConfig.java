package com.cyvotia.app520845;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
