package org.ixvidex.mcaavideo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
