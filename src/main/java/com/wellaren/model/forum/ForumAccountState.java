/*
 * There is one instance per module, from ForumStore.getAccountState, which fills it in place. The
 * screens read it through the helper checks.
 */
package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: its config, the signed-in user and the last statistics.
 */
public final class ForumAccountState {

    public final long moduleId;
    public ForumConfig forumConfig;
    /**
     * Null means signed out; ForumStore.signIn sets it.
     */
    public ForumUser user;
    public ForumStatistics statistics;

    public ForumAccountState(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        // False when signed out, whatever the flag says.
        return user != null && user.restricted;
    }

    public boolean isGuestSearchEnabled() {
        // Only the exact text "1" turns a flag on. "0", "true" and a missing flag are off, and so
        // is every flag before the config has loaded.
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    /**
     * The forum's flags, as the server sends them: "1" is on.
     */
    public static final class ForumConfig {
        public String signUpEnabled;
        public String peopleEnabled;
        public String guestSearchEnabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    /**
     * restricted is false when the server sent no such field.
     */
    public static final class ForumUser {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean restricted;
    }
}
