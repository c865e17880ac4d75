package com.amazon.signin;

/**
 * Stand-in for Amazon's sign-in service, which no registry serves. No Amazon account is signed in
 * on this machine, so a sign-in fails; only a test's own call to setAccount signs one in.
 */
public final class AmazonSignIn {
    public interface Listener {
        void onSignedIn();

        void onFailed(String reason);
    }

    private static String sUserId = null;
    private static String sToken = null;

    private AmazonSignIn() {
    }

    /** Signs an account in on this device, or none with a null user id. Tests only. */
    public static synchronized void setAccount(String userId, String token) {
        sUserId = userId;
        sToken = userId == null ? null : token;
    }

    /** The signed-in account's user id, or null. */
    public static synchronized String getUserId() {
        return sUserId;
    }

    /** The signed-in account's access token, or null. */
    public static synchronized String getToken() {
        return sToken;
    }

    public static void signIn(Listener listener) {
        if (getUserId() == null) {
            listener.onFailed("no Amazon account is signed in on this device");
        } else {
            listener.onSignedIn();
        }
    }
}
