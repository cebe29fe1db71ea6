/*
 * Builds the shared objects once at process start, in dependency order, and keeps them in public
 * fields.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.auth.AuthManager;
import com.wellaren.e.CredentialStore;
import com.wellaren.e.ForumStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The app's Application: starts Fresco and creates the config, the login API client and the forum
 * stores that every screen reaches through the application context.
 */
public class ApplicationContext extends Application {

    public ConfigManager configManager;
    public AuthManager authManager;
    public ForumStore forumStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Pooled image bytes live in Java buffers, so the pipeline needs none of Fresco's native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // Created first, because the login API client and the forum store read their URLs from it.
        // It throws when the settings can't be read, which stops start-up.
        configManager = new ConfigManager(this);
        authManager = new AuthManager(configManager.config.LoginApiUrl);
        // Created before the forum store, which takes it in its constructor.
        credentialStore = new CredentialStore(this);
        forumStore = new ForumStore(configManager.config.ForumUrl, credentialStore);
    }

    /**
     * The screens start activities through the application context, which needs a new task for them.
     */
    @Override
    public void startActivity(Intent intent) {
        // addFlags changes the caller's Intent and returns it, so the flag stays on that Intent.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
