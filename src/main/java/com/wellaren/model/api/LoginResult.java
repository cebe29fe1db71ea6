/*
 * Filled by AuthService.login; session is null when the answer has none.
 */
package com.wellaren.model.api;

/**
 * The login API's answer: status "SUCCESS" with a session, or a status that says why not.
 */
public final class LoginResult {
    public String status;
    public String session;
}
