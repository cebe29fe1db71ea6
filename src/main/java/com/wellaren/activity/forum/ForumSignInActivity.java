/*
 * The host activity receives the account screens' callbacks through the listener interfaces it
 * implements. A login with credentials runs ForumStore.signIn on a BackgroundTask and shows a
 * progress dialog meanwhile. Success finishes with RESULT_OK, and failure shows the server's
 * message. Sign-up and login help replace the login screen on the back stack, and every activity
 * result is posted again as a LoginStateEvent.
 */
package com.wellaren.activity.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.auth.AuthLoginFragment;
import com.wellaren.auth.AuthLoginHelpFragment;
import com.wellaren.auth.AuthSignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.e.ForumStore.ServiceResult;
import com.wellaren.model.LoginStateEvent;
import com.wellaren.task.BackgroundTask;
import com.homemade.protein.shake.R;

import de.greenrobot.event.EventBus;

/**
 * Signs in to the forum module in the ARG_MODULE_ID extra: the login screen, with sign-up and
 * login help on request. It ends with RESULT_OK once signed in.
 */
public class ForumSignInActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthLoginHelpFragment.AuthLoginHelpSuccessListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {

    /**
     * A copy of the intent extras plus the two forced flags. Each screen gets it as its config,
     * and ARG_MODULE_ID is read back from it.
     */
    protected Bundle authConfig;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authConfig = new Bundle(getIntent().getExtras());
        // putBoolean overrides whatever the starter passed for these two keys.
        authConfig.putBoolean(AuthConfig.USERNAME_LOGIN_ENABLED, true);
        authConfig.putBoolean(AuthConfig.GOOGLE_LOGIN_ENABLED, true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, firstFragment()).commit();
        }
    }

    /**
     * A hook for subclasses; ForumSignUpActivity opens on the sign-up screen instead.
     */
    protected Fragment firstFragment() {
        return AuthLoginFragment.newInstance(authConfig);
    }

    /**
     * addToBackStack lets Back, or popBackStack, return to the screen being replaced.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onSignupRequested() {
        show(AuthSignupFragment.newInstance(authConfig, null, null));
    }

    @Override
    public void onLoginHelpRequested() {
        show(AuthLoginHelpFragment.newInstance(authConfig));
    }

    @Override
    public void onHelpSubmitted() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoginWithCredentials(final String username, final String password) {
        final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        // getLong returns 0 when the starter put no ARG_MODULE_ID.
        final long moduleId = authConfig.getLong("ARG_MODULE_ID");
        // Shown on the main thread before the task starts. onPostExecute dismisses it first, so
        // the dialog is gone before the toast or finish.
        onLoadingStart();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    // Set before signIn, because signIn reads the store's credential fields. They
                    // stay set after a failed sign-in, so a later loadAccountState tries them
                    // again.
                    appContext.forumStore.setCredentials(username, password);
                    return appContext.forumStore.signIn(moduleId);
                } catch (Exception ex) {
                    // Network and JSON failures become a failed result, so onPostExecute always
                    // receives a ServiceResult.
                    return ServiceResult.failed(ex);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoadingFinish();
                ServiceResult<?> signIn = (ServiceResult<?>) result;
                if (signIn.success) {
                    onLoginSuccess();
                } else {
                    Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onLoginSuccess() {
        // Set before finish so that the starter's onActivityResult gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoadingStart() {
        loading = ProgressDialog.show(this, null, getString(R.string.loading), true);
    }

    @Override
    public void onLoadingFinish() {
        // Only valid after onLoadingStart has set loading.
        loading.dismiss();
    }

    /**
     * Results of what the login screen started (the Google sign-in's resolution) go to it as events.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is posted, whatever its code. Receivers filter on requestCode, and the data
        // Intent is not carried.
        EventBus.getDefault().post(new LoginStateEvent(requestCode, resultCode));
    }
}
