/*
 * Every request goes through call. It posts to the forum URL plus a path with the current session
 * cookie, keeps any new cookie, and parses the reply's success, data and message. signIn needs
 * setCredentials first, then stores the user in the module's state and the credentials in
 * CredentialStore. loadAccountState reloads the config and signs in again when needed. The
 * per-module states live in a map guarded by getAccountState's lock, while the credentials and
 * session values are volatile fields shared by background tasks and the main thread.
 */
package com.wellaren.e;

import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.model.forum.ForumAccountState.ForumConfig;
import com.wellaren.model.forum.ForumAccountState.ForumUser;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;
import com.wellaren.util.HttpForm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum server's client. It keeps one account state per module, the credentials it signs in
 * with, and the session cookie and token that the server hands out.
 */
public final class ForumStore {

    private final String forumUrl;
    private final CredentialStore credentialStore;
    /**
     * Only touched inside the synchronized getAccountState.
     */
    private final Map<Long, ForumAccountState> accountStates = new HashMap<>();
    private volatile String userName;
    private volatile String password;
    /**
     * The name=value cookie pair, sent back as the Cookie header on every call.
     */
    public volatile String sessionCookies;
    /**
     * Set from the sign-in reply and sent by signOut.
     */
    public volatile String sessionToken;

    public ForumStore(String forumUrl, CredentialStore credentialStore) {
        this.forumUrl = forumUrl;
        this.credentialStore = credentialStore;
    }

    /**
     * Creates the state on the first request for a module. Later calls return the same instance,
     * so all callers share it.
     */
    public synchronized ForumAccountState getAccountState(long moduleId) {
        ForumAccountState state = accountStates.get(moduleId);
        if (state == null) {
            state = new ForumAccountState(moduleId);
            accountStates.put(moduleId, state);
        }
        return state;
    }

    public boolean hasCredentials() {
        // Only the user name is checked; the password may still be null.
        return userName != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        // The module id is not sent; it only selects which state receives the config.
        JSONObject data = call("config").data;
        ForumConfig config = new ForumConfig();
        // A flag the server omits stays null, which ForumAccountState reads as off.
        config.signUpEnabled = data.optString("signUpEnabled", null);
        config.peopleEnabled = data.optString("peopleEnabled", null);
        config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        config.messageEnabled = data.optString("messageEnabled", null);
        config.conversationEnabled = data.optString("conversationEnabled", null);
        // Replaces the whole config object on every load.
        getAccountState(moduleId).forumConfig = config;
    }

    /**
     * Signs in with the credentials set; on success the module's state gets the user, and the
     * credential store keeps the credentials.
     */
    public ServiceResult<JSONObject> signIn(long moduleId) throws IOException, JSONException {
        ServiceResult<JSONObject> result = call("signin", "user", userName, "password", password);
        if (result.success) {
            // token and user are required on success: a missing one throws JSONException before
            // the state or the stored credentials change.
            sessionToken = result.data.getString("token");
            JSONObject member = result.data.getJSONObject("user");
            ForumUser user = new ForumUser();
            user.userId = member.getLong("userId");
            user.userName = member.getString("userName");
            user.avatarUrl = member.optString("avatarUrl", null);
            // A missing restricted flag reads as false.
            user.restricted = member.optBoolean("restricted");
            ForumAccountState state = getAccountState(moduleId);
            state.user = user;
            credentialStore.setUserName(state, userName);
            credentialStore.setPassword(state, password);
        }
        return result;
    }

    /**
     * Ends the session on the server and forgets the credentials, so no later load signs in again.
     * False when the server refused or could not be reached.
     */
    public boolean signOut(long moduleId) {
        // Cleared before the request, so the credentials are gone even when the call fails.
        setCredentials(null, null);
        try {
            return call("signout", "token", sessionToken).success;
        } catch (IOException | JSONException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * Reloads the module's config, and signs in when it has no user yet and credentials are set.
     */
    public void loadAccountState(long moduleId) throws IOException, JSONException {
        loadConfig(moduleId);
        // A module that already has a user is not signed in again. signIn's result is ignored
        // here, and a failed sign-in leaves user null.
        if (getAccountState(moduleId).user == null && hasCredentials()) {
            signIn(moduleId);
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ServiceResult<JSONObject> reply = call("statistics");
        ServiceResult<ForumStatistics> result = new ServiceResult<>();
        // success and message are copied even when no data came.
        result.success = reply.success;
        result.message = reply.message;
        if (reply.data != null) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = count(reply.data, "totalThreads");
            statistics.totalPosts = count(reply.data, "totalPosts");
            statistics.totalMembers = count(reply.data, "totalMembers");
            statistics.activeMembers = count(reply.data, "activeMembers");
            statistics.totalOnline = count(reply.data, "totalOnline");
            statistics.guestOnline = count(reply.data, "guestOnline");
            result.data = statistics;
            // Kept as the module's latest statistics, also when success is false but data was
            // sent.
            getAccountState(moduleId).statistics = statistics;
        }
        return result;
    }

    public ServiceResult<JSONObject> signUp(String userName, String password, String email, String name)
            throws IOException, JSONException {
        // Does not change the account state or the stored credentials.
        return call("signup", "user", userName, "password", password, "email", email, "name", name);
    }

    public ServiceResult<JSONObject> requestLoginHelp(String email) throws IOException, JSONException {
        return call("help", "email", email);
    }

    private static Long count(JSONObject data, String name) {
        // has() keeps an absent count null. For example, {"totalPosts":12} gives 12, and a present
        // value that is not a number gives 0.
        return data.has(name) ? data.optLong(name) : null;
    }

    private ServiceResult<JSONObject> call(String path, String... fields) throws IOException, JSONException {
        HttpURLConnection connection = HttpForm.post(forumUrl + path, sessionCookies, fields);
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            // Keeps only the part before the first ';', so "sid=abc; Path=/" becomes "sid=abc".
            // With no Set-Cookie header, the previous cookie stays.
            sessionCookies = cookie.split(";", 2)[0];
        }
        JSONObject json = HttpForm.readJson(connection);
        ServiceResult<JSONObject> result = new ServiceResult<>();
        // A reply without success throws JSONException; data and message may be null.
        result.success = json.getBoolean("success");
        result.data = json.optJSONObject("data");
        result.message = json.optString("message", null);
        return result;
    }

    /**
     * A server call's outcome: success, its data, and the server's message.
     */
    public static final class ServiceResult<T> {
        public boolean success;
        public T data;
        public String message;

        /**
         * The outcome of a call that did not reach the server or could not be read.
         */
        public static <T> ServiceResult<T> failed(Exception ex) {
            ErrorLogger.log(ex);
            ServiceResult<T> result = new ServiceResult<>();
            // success stays false and data stays null. String.valueOf turns a null message into
            // "null".
            result.message = String.valueOf(ex.getMessage());
            return result;
        }
    }
}
