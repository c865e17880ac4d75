package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licensing server, which cannot be reached from here: it refuses
 * every copy.
 */
public final class LicenseChecker {
    private LicenseChecker() {
    }

    /**
     * The library checks access asynchronously through a callback; here access is always refused.
     */
    public static boolean allowsAccess() {
        return false;
    }
}
