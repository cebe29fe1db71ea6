/*
 * Stores the credentials in a private preferences file, under keys built from the module id.
 */
package com.wellaren.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccountState;

/**
 * Keeps the forum user name and password of each module in SharedPreferences; null removes them.
 */
public final class CredentialStore {

    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccountState account) {
        // The key for module 42 is "userName.42"; the result is null when nothing was stored.
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(ForumAccountState account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(ForumAccountState account, String userName) {
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        preferences.edit().putString("userName." + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccountState account, String password) {
        preferences.edit().putString("password." + account.moduleId, password).apply();
    }
}
