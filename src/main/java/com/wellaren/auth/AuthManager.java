/*
 * Builds one AuthService from the login API URL; session is volatile, so writes from any thread
 * are seen.
 */
package com.wellaren.auth;

/**
 * Holds the login API's client and the session it handed out.
 */
public final class AuthManager {

    public final AuthService authService;
    public volatile String session;

    public AuthManager(String loginApiUrl) {
        authService = new AuthService(loginApiUrl);
    }
}
