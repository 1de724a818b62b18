package ca.syvito.SyviTo.Springfield;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
