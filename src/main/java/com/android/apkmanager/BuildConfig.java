package com.android.apkmanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
