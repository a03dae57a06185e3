package com.hg.townsmen6free;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
