/*
 * Tests the forum statistics screen for module 1 against the TestForum server. launch builds the
 * activity and waitForLoad polls until the progress view is gone. rows then reads each row of the
 * statistics card as "label value". A guest sees the empty view and the server's sign-in message.
 * After credentials are set and the screen is refreshed, the rows appear. A long value is cut
 * short in the row, and clicking the row toasts the whole value.
 */
package com.wellaren.forum.account;

import static com.homemade.protein.shake.TestForum.app;
import static com.homemade.protein.shake.TestForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.homemade.protein.shake.R;
import com.homemade.protein.shake.TestForum;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {

    @Rule
    public final TestForum forum = new TestForum();

    private static ForumStatisticsActivity launch() throws InterruptedException {
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        waitForLoad(activity);
        return activity;
    }

    private static void waitForLoad(ForumStatisticsActivity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    /** Each row as "label value". */
    private static List<String> rows(ViewGroup card) {
        List<String> rows = new ArrayList<>();
        // Starts at child 1, skipping the card's header.
        for (int i = 1; i < card.getChildCount(); i++) {
            rows.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText() + " "
                    + ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText());
        }
        return rows;
    }

    @Test
    public void guestGetsTheEmptyViewAndTheServersMessageThenRefreshAfterSignInShowsTheRows() throws Exception {
        ForumStatisticsActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());

        // Sets the credentials on forumStore directly, with no sign-in screen, so only the refresh
        // makes the screen ask the server again.
        app().forumStore.setCredentials("anna", "shake2024");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitForLoad(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // These counts come from the server's data file, so changing that file changes the
        // expected rows.
        assertEquals(Arrays.asList("Threads 2", "Posts 5", "Members 2", "Active members 1", "Online 1", "Guests online 0"),
                rows((ViewGroup) activity.findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void longValuesAreCutAndARowClickToastsTheWholeValue() throws Exception {
        ForumStatisticsActivity activity = launch();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // A row built by hand tests the cutting without depending on server data.
        StatisticRow row = new StatisticRow();
        row.label = "Posts";
        row.value = "1,234,567,890,123,456,789";
        // StatisticsCard is an inner class, so it is created through the fragment instance.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
        card.statistics = Arrays.asList(row);
        // init runs before setCard, so the card's rows are in place when the view shows it.
        card.init();
        CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        view.setCard(card);
        // The 25-character value shows as its first 19 characters plus "...", 22 characters in
        // all.
        assertEquals(Arrays.asList("Posts 1,234,567,890,123,4..."), rows(view));
        view.getChildAt(1).performClick();
        // Clicking the cut row shows the whole value, commas included.
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }
}
