package com.hg.townsmen6nobillingfree;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
