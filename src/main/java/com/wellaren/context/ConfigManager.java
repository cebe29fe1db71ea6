/*
 * Loads the bundled properties file once and copies its keys into a Config object with public
 * fields.
 */
package com.wellaren.context;

import android.content.Context;

import com.homemade.protein.shake.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file that ships with the app (res/raw/settings.properties).
 */
public final class ConfigManager {

    public final Config config = new Config();

    public ConfigManager(Context context) {
        Properties settings = new Properties();
        // try-with-resources closes the raw resource stream even when loading fails.
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("The settings file can't be read", ex);
        }
        // getProperty returns null for a missing key, so a missing text setting stays null.
        config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
        // A missing or non-numeric ForumModuleId throws NumberFormatException here, at start-up.
        config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
        config.ForumUrl = settings.getProperty("ForumUrl");
        config.LoginApiUrl = settings.getProperty("LoginApiUrl");
    }

    /**
     * The fields are public and mutable; the screenshot test overwrites PrimaryBgColor.
     */
    public static final class Config {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public long ForumModuleId;
        public String ForumUrl;
        public String LoginApiUrl;
    }
}
