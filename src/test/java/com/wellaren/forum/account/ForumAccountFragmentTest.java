/*
 * Tests the forum account fragment's Account and Forum cards, the options menu and sign-out,
 * against the server from the TestForum rule. The fragment is hosted in MainActivity, and in one
 * test in a bare AppCompatActivity. The public static helpers launch, signInOnStart, card and
 * clickRow are shared with ForumSignInActivityTest. Cards are read as lists of labels. Credentials
 * stored before a launch make the fragment's first load sign in, and tests reach the app's stores
 * through app().
 */
package com.wellaren.forum.account;

import static com.homemade.protein.shake.TestForum.app;
import static com.homemade.protein.shake.TestForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homemade.protein.shake.R;
import com.homemade.protein.shake.TestForum;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccountState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    @Rule
    public final TestForum forum = new TestForum();

    /**
     * The progress view going GONE marks the end of the fragment's first load, so callers get
     * cards that are already filled.
     */
    public static MainActivity launch() throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Must run before launch, as the fragment reads module 1's stored credentials during its first
     * load.
     */
    public static void signInOnStart() {
        ForumAccountState state = app().forumStore.getAccountState(1);
        app().credentialStore.setUserName(state, "anna");
        app().credentialStore.setPassword(state, "shake2024");
    }

    /** The header title, then each row's label. */
    public static List<String> card(Activity activity, int cardId) {
        // A card's child 0 is its header and every later child is one row. A guest's account card,
        // for example, reads as Account, Sign in, Sign up.
        ViewGroup card = activity.findViewById(cardId);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    /**
     * Starts at child 1 to skip the header, and clicks the first row whose label matches exactly.
     * An unknown label fails with an AssertionError rather than clicking nothing.
     */
    public static void clickRow(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = launch();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
        // The search item stays hidden for a guest and shows once a member is signed in (see
        // signedInSearchSubmitOpensTheSearchScreen).
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void storedCredentialsSignInAndTheCardShowsTheMember() throws Exception {
        signInOnStart();
        MainActivity activity = launch();
        assertEquals(Arrays.asList("anna", "Messages", "Conversations", "Profile", "Sign out"),
                card(activity, R.id.card_account));
        // Only a signed-in member's header shows the icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_header_ico).getVisibility());
    }

    @Test
    public void darkThemePicksTheDarkLayoutsAndALightActionBarBlackIcons() throws Exception {
        // The config is changed before launch, so the screen is built with these colours. A DARK
        // primary background picks the dark text colours, and the light action bar background is
        // expected to get black menu icons.
        app().configManager.config.PrimaryBgColor = "DARK";
        app().configManager.config.ActionBarBgColor = "#FAFAFA";
        signInOnStart();
        MainActivity activity = launch();
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(app().getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(app().getResources().getColor(R.color.theme_dark_text),
                ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() throws Exception {
        MainActivity activity = launch();
        clickRow(activity, R.id.card_forum, "Statistics");
        // Plain starts are recorded on the application's shadow, while starts for a result are
        // read from the activity's shadow below.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getLongExtra("ARG_MODULE_ID", 0));
        clickRow(activity, R.id.card_account, "Sign in");
        // Sign in is started for a result with request code 3, and Sign up with 7.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        clickRow(activity, R.id.card_account, "Sign up");
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signOutClearsTheCredentialsAndEndsTheSession() throws Exception {
        signInOnStart();
        MainActivity activity = launch();
        // Keeps anna's session cookies so they can be sent again after sign-out.
        String annasSession = app().forumStore.sessionCookies;
        signOut(activity);
        ForumAccountState state = app().forumStore.getAccountState(1);
        assertNull(app().credentialStore.getUserName(state));
        assertNull(app().credentialStore.getPassword(state));
        // Sending the old cookies again still gets the guest's message, which shows the server
        // ended that session and the app did more than forget it.
        app().forumStore.sessionCookies = annasSession;
        assertEquals("Sign in to see the statistics", app().forumStore.getStatistics(1).message);
    }

    /** Confirms sign-out, then waits for the account card to show the guest's rows again. */
    private static void signOut(Activity activity) throws InterruptedException {
        // The Sign out row first asks for confirmation, so nothing changes until the dialog's
        // positive button is pressed.
        clickRow(activity, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends only when the card shows a guest's three rows again, so sign-out is
        // complete when this returns.
        waitFor(() -> card(activity, R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Sign up")));
    }

    @Test
    public void signOutInAnotherHostActivityRebuildsTheCard() throws Exception {
        signInOnStart();
        // A bare AppCompatActivity host shows that signing out rebuilds the card without
        // MainActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        // putLong matches the long type that the ARG_MODULE_ID extra carries elsewhere.
        args.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so its views exist before the wait reads the
        // progress view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> host.findViewById(R.id.progress).getVisibility() == View.GONE);
        signOut(host);
    }

    @Test
    public void signedInSearchSubmitOpensTheSearchScreen() throws Exception {
        signInOnStart();
        MainActivity activity = launch();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("whey", true);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("whey", started.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1, started.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void refreshStartsNoSecondLoadWhileOneRuns() throws Exception {
        MainActivity activity = launch();
        // Reads the private loadTask field by reflection, so renaming that field breaks this test.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // launch has already finished the first load, so this click starts a new one, and its task
        // is what the field then holds.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = loadTask.get(fragment);
        // No looper pass runs between the two clicks, so the first load is still running and the
        // field must still hold the same task object.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, loadTask.get(fragment));
    }
}
