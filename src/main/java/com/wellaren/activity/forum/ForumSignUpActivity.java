/*
 * Reuses the sign-in host's whole flow and result; only the first screen is the sign-up form.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.auth.AuthSignupFragment;

/**
 * The sign-in host, opened on the sign-up screen.
 */
public class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected Fragment firstFragment() {
        return AuthSignupFragment.newInstance(authConfig, null, null);
    }
}
