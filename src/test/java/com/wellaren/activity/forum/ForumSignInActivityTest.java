/*
 * Robolectric tests of the forum sign-in, sign-up and login-help screens against the forum server
 * that the TestForum rule starts for each test. Each test builds an activity through launch, fills
 * fields with type, and presses buttons with click or login, which pump the main looper after each
 * press. It then checks the latest toast, view visibility, the activity's result and what the
 * app's forumStore, credentialStore and authManager hold. Google sign-in runs through
 * GoogleApiClient and GoogleAuthUtil, which read a com.google account and token that googleAccount
 * puts into Robolectric's AccountManager.
 */
package com.wellaren.activity.forum;

import static com.homemade.protein.shake.TestForum.app;
import static com.homemade.protein.shake.TestForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.homemade.protein.shake.R;
import com.homemade.protein.shake.TestForum;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.forum.account.ForumAccountFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumSignInActivityTest {

    @Rule
    public final TestForum forum = new TestForum();

    /**
     * setup drives the activity through create, start and resume, and the wait then flushes
     * whatever those steps posted to the main looper.
     */
    private static <T extends Activity> T launch(Class<T> host, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        // A condition that is already true makes waitFor idle the main looper once and return at
        // once, so this waits for nothing that runs on another thread.
        waitFor(() -> true);
        return activity;
    }

    /**
     * With a null extra the intent carries only the module id. Otherwise the named flag is added
     * as true, as in signIn(AuthConfig.EMAIL_AS_USERNAME).
     */
    private static ForumSignInActivity signIn(String extra) throws InterruptedException {
        // 1L puts the module id as a long, the same type the app itself puts under ARG_MODULE_ID
        // (see rowsOpenTheirScreensWithTheModule).
        Intent intent = new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
        return launch(ForumSignInActivity.class, extra == null ? intent : intent.putExtra(extra, true));
    }

    /**
     * Sets the text without pumping the looper, so callers type into every field first and click
     * afterwards.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener synchronously. The one looper pass afterwards runs what
     * it posted, but not work that finishes later on other threads.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Fills the username, then the password, then presses the login button, so the form's checks
     * see both fields set.
     */
    private static void login(Activity activity, String user, String password) throws InterruptedException {
        type(activity, R.id.login_username_input, user);
        type(activity, R.id.login_password_input, password);
        click(activity, R.id.auth_login_button);
    }

    /**
     * Under the default config only the app's own form and Google are shown. The email-as-username
     * flag changes the hint, the keyboard type and the wording of the empty-field toast.
     */
    @Test
    public void loginFormShowsWhatTheConfigEnablesAndToastsEmptyFields() throws Exception {
        ForumSignInActivity activity = signIn(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
        // Both fields are empty, and the test expects the username message as the latest toast.
        click(activity, R.id.auth_login_button);
        assertEquals("Please enter your username", ShadowToast.getTextOfLatestToast());

        activity = signIn(AuthConfig.EMAIL_AS_USERNAME);
        EditText username = activity.findViewById(R.id.login_username_input);
        assertEquals("Email", username.getHint().toString());
        // TYPE_CLASS_TEXT (0x1) ORed with TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x20) gives 0x21, the
        // exact input type expected.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, username.getInputType());
        click(activity, R.id.auth_login_button);
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_username_input, "anna@example.com");
        // With the username filled, the check moves on to the empty password.
        click(activity, R.id.auth_login_button);
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInFromTheAccountScreenClosesWithOkAndTheCardShowsTheMember() throws Exception {
        // Reaches the sign-in screen the way a user does, from the Sign in row of the account
        // card.
        MainActivity main = ForumAccountFragmentTest.launch();
        ForumAccountFragmentTest.clickRow(main, R.id.card_account, "Sign in");
        // Robolectric records the started activity but does not run it, so the test builds
        // ForumSignInActivity itself from the recorded intent.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ForumSignInActivity activity = launch(ForumSignInActivity.class, request);
        // anna with shake2024 is the pair the server accepts, the same one signInOnStart stores.
        login(activity, "anna", "shake2024");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Credentials are kept per account state, here module 1's.
        assertEquals("anna", app().credentialStore.getUserName(app().forumStore.getAccountState(1)));

        // Robolectric passes no result between activities, so the OK result is handed back to the
        // main activity with the same request intent. The card then reloads, and the wait covers
        // that load.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("anna", "Messages", "Conversations", "Profile", "Sign out"),
                ForumAccountFragmentTest.card(main, R.id.card_account));
    }

    @Test
    public void wrongPasswordToastsTheServersMessage() throws Exception {
        ForumSignInActivity activity = signIn(null);
        login(activity, "anna", "banana");
        // The toast text comes back from the server after a background request, so it is polled
        // rather than read once.
        waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Each press stops at the first failing check and shows only its toast. The checks run in
     * order: password length ("abc" has 3 characters, fewer than 6), then matching confirmation,
     * then email.
     */
    @Test
    public void signUpChecksRunInOrderWithOneToastEach() throws Exception {
        ForumSignInActivity activity = signIn(null);
        click(activity, R.id.auth_signup_button);
        type(activity, R.id.signup_username_input, "carl");
        type(activity, R.id.signup_password_input, "abc");
        click(activity, R.id.create_account);
        assertEquals("The password must be at least 6 characters long", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.signup_password_input, "abcdef");
        type(activity, R.id.signup_confirm_password_input, "abcdeg");
        click(activity, R.id.create_account);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        EditText confirm = activity.findViewById(R.id.signup_confirm_password_input);
        assertTrue(confirm.isFocused());
        // "abcdeg" has 6 characters, so a selection from 0 to 6 covers the whole mismatched text,
        // ready to be typed over.
        assertEquals(0, confirm.getSelectionStart());
        assertEquals(6, confirm.getSelectionEnd());
        type(activity, R.id.signup_confirm_password_input, "abcdef");
        click(activity, R.id.create_account);
        // Length and match now pass, so the empty email is the first failing check.
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validSignUpCreatesTheMemberSignsInAndClosesWithOk() throws Exception {
        // Opens the sign-up screen directly rather than through the sign-in screen, with the same
        // long module id.
        Intent intent = new Intent(app(), ForumSignUpActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumSignUpActivity activity = launch(ForumSignUpActivity.class, intent);
        type(activity, R.id.signup_username_input, "carl");
        type(activity, R.id.signup_password_input, "casein99");
        type(activity, R.id.signup_confirm_password_input, "casein99");
        type(activity, R.id.signup_email_input, "carl@example.com");
        type(activity, R.id.signup_name_input, "Carl Dahl");
        click(activity, R.id.create_account);
        // The account is created and signed in through background requests, so the test waits for
        // the screen to close.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("carl", app().forumStore.getAccountState(1).user.userName);
        // A successful sign-up stores the chosen password for module 1's account state, the same
        // store that login uses.
        assertEquals("casein99", app().credentialStore.getPassword(app().forumStore.getAccountState(1)));
    }

    @Test
    public void loginHelpSendsInstructionsToAKnownEmailAndThenGoesBackToLogin() throws Exception {
        // Login help takes an email: an unknown one gets the server's message as a toast. A known
        // one turns the submit button into a way back to the login form.
        ForumSignInActivity activity = signIn(null);
        click(activity, R.id.auth_login_help);
        type(activity, R.id.login_help_email_input, "nobody@example.com");
        click(activity, R.id.login_help_submit);
        waitFor(() -> "No member has the e-mail address nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));

        type(activity, R.id.login_help_email_input, "anna@example.com");
        click(activity, R.id.login_help_submit);
        // The submit button is reused for going back, so its new label is what shows the request
        // succeeded.
        TextView submit = activity.findViewById(R.id.login_help_submit);
        waitFor(() -> submit.getText().toString().equals("Back to login"));
        assertEquals("Instructions were sent to your email",
                ((TextView) activity.findViewById(R.id.login_help_instructions)).getText().toString());
        click(activity, R.id.login_help_submit);
        // A non-null login button shows the login form is back in the view hierarchy.
        assertNotNull(activity.findViewById(R.id.auth_login_button));
    }

    /**
     * Adds a com.google account and its token to Robolectric's AccountManager. setAuthToken files
     * the token under the account and this exact scope, and GoogleAuthUtil.getToken looks it up by
     * the same pair. Any other scope finds no token and gets a GoogleAuthException.
     */
    private static Account googleAccount() {
        Account account = new Account("anna@example.com", "com.google");
        shadowOf(AccountManager.get(app())).addAccount(account);
        AccountManager.get(app()).setAuthToken(account,
                "audience:server:client_id:YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com", "google-id-token");
        return account;
    }

    @Test
    public void googleSignInWithADeviceAccountStoresTheSession() throws Exception {
        // The account must exist before the click, as GoogleApiClient.connect reads the accounts
        // when its posted task runs.
        googleAccount();
        ForumSignInActivity activity = signIn(null);
        click(activity, R.id.google_login);
        waitFor(activity::isFinishing);
        // The test expects this toast text when the Google sign-in succeeds.
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertNotNull(app().authManager.session);
    }

    @Test
    public void connectionFailureStartsTheResolutionAndItsResultReconnects() throws Exception {
        // With no com.google account, GoogleApiClient.connect fails with a resolution that asks to
        // add one.
        ForumSignInActivity activity = signIn(null);
        click(activity, R.id.google_login);
        // The activity sends the user to that resolution with request code 0.
        assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The account is added only now, so the reconnect that the result triggers is the step
        // that finds it.
        googleAccount();
        // Calling onActivityResult directly stands for the user coming back from adding the
        // account with OK.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        waitFor(activity::isFinishing);
        assertNotNull(app().authManager.session);
    }
}
