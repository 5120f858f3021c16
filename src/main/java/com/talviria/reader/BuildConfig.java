package com.talviria.reader;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
