/*
 * Turns the fragment arguments that the account screens receive into one object with typed fields.
 * Hosts put values under the key constants, fromBundle reads each one back, and the screens read
 * the public fields. The boxed fields keep an absent key apart from false or 0, while the e-mail
 * flag falls back to false.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The account screens' options, read from the fragment arguments that the hosts put. A flag or
 * text that is not there is null.
 */
public final class AuthConfig {

	/**
	 * Each key carries the class-name prefix, so a host and fromBundle must use the same constant,
	 * as ForumSignInActivity does with putBoolean for USERNAME_LOGIN_ENABLED and
	 * GOOGLE_LOGIN_ENABLED.
	 */
	public static final String APP_LOGO = "AuthConfig.APP_LOGO";
	public static final String USERNAME_LOGIN_ENABLED = "AuthConfig.USERNAME_LOGIN_ENABLED";
	public static final String FACEBOOK_LOGIN_ENABLED = "AuthConfig.FACEBOOK_LOGIN_ENABLED";
	public static final String TWITTER_LOGIN_ENABLED = "AuthConfig.TWITTER_LOGIN_ENABLED";
	public static final String GOOGLE_LOGIN_ENABLED = "AuthConfig.GOOGLE_LOGIN_ENABLED";
	public static final String EMAIL_AS_USERNAME = "AuthConfig.EMAIL_AS_USERNAME";
	public static final String MIN_PASSWORD_LENGTH = "AuthConfig.MIN_PASSWORD_LENGTH";
	public static final String LOGIN_BUTTON_TEXT = "AuthConfig.LOGIN_BUTTON_TEXT";
	public static final String SIGNUP_BUTTON_TEXT = "AuthConfig.SIGNUP_BUTTON_TEXT";
	public static final String LOGIN_HELP_TEXT = "AuthConfig.LOGIN_HELP_TEXT";
	public static final String FACEBOOK_LOGIN_BUTTON_TEXT = "AuthConfig.FACEBOOK_LOGIN_BUTTON_TEXT";
	public static final String TWITTER_LOGIN_BUTTON_TEXT = "AuthConfig.TWITTER_LOGIN_BUTTON_TEXT";
	public static final String GOOGLE_LOGIN_BUTTON_TEXT = "AuthConfig.GOOGLE_LOGIN_BUTTON_TEXT";
	public static final String CREATE_ACCOUNT_BUTTON_TEXT = "AuthConfig.CREATE_ACCOUNT_BUTTON_TEXT";

	public Integer appLogo;
	public Boolean usernameLoginEnabled;
	public Boolean facebookLoginEnabled;
	public Boolean twitterLoginEnabled;
	public Boolean googleLoginEnabled;
	public Integer minPasswordLength;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpText;
	public CharSequence facebookLoginButtonText;
	public CharSequence twitterLoginButtonText;
	public CharSequence googleLoginButtonText;
	public CharSequence createAccountButtonText;
	private boolean emailAsUsername;
	private boolean configFlag;
	private boolean extraFlag;

	/**
	 * Every key is read with a cast, so a value stored with another type, such as an int under a
	 * flag key, throws ClassCastException. The bundle must not be null.
	 */
	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		AuthConfig config = new AuthConfig();
		config.appLogo = (Integer) bundle.get(APP_LOGO);
		config.usernameLoginEnabled = (Boolean) bundle.get(USERNAME_LOGIN_ENABLED);
		config.facebookLoginEnabled = (Boolean) bundle.get(FACEBOOK_LOGIN_ENABLED);
		config.twitterLoginEnabled = (Boolean) bundle.get(TWITTER_LOGIN_ENABLED);
		config.googleLoginEnabled = (Boolean) bundle.get(GOOGLE_LOGIN_ENABLED);
		// getBoolean returns false for a missing key, so this flag, unlike the others, is never
		// null: absent and false read the same.
		config.emailAsUsername = bundle.getBoolean(EMAIL_AS_USERNAME);
		// The host must store this with putInt for the Integer cast to hold.
		config.minPasswordLength = (Integer) bundle.get(MIN_PASSWORD_LENGTH);
		// getCharSequence also returns plain Strings, since String is a CharSequence, and returns
		// null when the key is missing.
		config.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
		config.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
		config.loginHelpText = bundle.getCharSequence(LOGIN_HELP_TEXT);
		config.facebookLoginButtonText = bundle.getCharSequence(FACEBOOK_LOGIN_BUTTON_TEXT);
		config.twitterLoginButtonText = bundle.getCharSequence(TWITTER_LOGIN_BUTTON_TEXT);
		config.googleLoginButtonText = bundle.getCharSequence(GOOGLE_LOGIN_BUTTON_TEXT);
		config.createAccountButtonText = bundle.getCharSequence(CREATE_ACCOUNT_BUTTON_TEXT);
		return config;
	}

	public boolean isEmailAsUsername() {
		return emailAsUsername;
	}

	public void setConfigFlag(boolean configFlag) {
		this.configFlag = configFlag;
	}

	public void setExtraFlag(boolean extraFlag) {
		this.extraFlag = extraFlag;
	}
}
