package com.torvolio.fantastinotes;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
