/*
 * A small stand-in for com.facebook.login.LoginManager of the Facebook SDK, written from its
 * callers in this app. Facebook sign-in is an outside service: this stand-in does nothing but
 * exist, so logging out of Facebook is a no-op.
 */
package com.facebook.login;

/**
 * Facebook login session manager.
 */
public class LoginManager {

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Ends the Facebook session; there is none here. */
    public void logOut() {
    }
}
