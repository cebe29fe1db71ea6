/*
 * AuthService.login sends each field as a form field of the same name; null fields go empty.
 */
package com.wellaren.model.api;

import java.util.UUID;

/**
 * A sign-in through an outside provider, for the app's login API.
 */
public final class LoginRequest {
    public UUID applicationId;
    public String provider;
    public String token;
    public String displayName;
    public String accountName;
    public String clientId;
}
