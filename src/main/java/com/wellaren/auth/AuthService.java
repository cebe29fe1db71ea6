/*
 * Posts a login request as form fields and reads the JSON answer into a LoginResult.
 */
package com.wellaren.auth;

import com.wellaren.model.api.LoginRequest;
import com.wellaren.model.api.LoginResult;
import com.wellaren.util.HttpForm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Client of the app's login API.
 */
public final class AuthService {

    private final String loginApiUrl;

    public AuthService(String loginApiUrl) {
        this.loginApiUrl = loginApiUrl;
    }

    public LoginResult login(LoginRequest request) throws IOException, JSONException {
        // No cookie is sent. Null fields go empty, but a null applicationId becomes the text
        // "null" through String.valueOf.
        JSONObject json = HttpForm.readJson(HttpForm.post(loginApiUrl, null,
                "applicationId", String.valueOf(request.applicationId), "provider", request.provider,
                "token", request.token, "displayName", request.displayName,
                "accountName", request.accountName, "clientId", request.clientId));
        LoginResult result = new LoginResult();
        // status is required, and a missing one throws JSONException; session is null when absent.
        result.status = json.getString("status");
        result.session = json.optString("session", null);
        return result;
    }
}
