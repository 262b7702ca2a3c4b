package com.garnovel.iubus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
