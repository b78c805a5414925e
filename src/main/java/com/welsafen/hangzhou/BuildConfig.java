package com.welsafen.hangzhou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
