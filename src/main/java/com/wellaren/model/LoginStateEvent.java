/*
 * Carries only the request and result codes, not the result Intent, from ForumSignInActivity to
 * bus subscribers.
 */
package com.wellaren.model;

/**
 * An activity result of the sign-in screen, posted on the event bus for the login fragment.
 */
public final class LoginStateEvent {
    public final int requestCode;
    public final int resultCode;

    public LoginStateEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
