/*
 * Shows forum statistics for one module as a themed card list, filling it from a background load.
 * onCreate keeps the application context, onCreateView picks a dark or light layout, and
 * onActivityCreated reads the module id, caches the account state, hides both result views and
 * starts a LoadStatisticsTask. The task shows the progress bar, fetches a ServiceResult, and turns
 * each non-null count into a StatisticRow that StatisticsCard renders as one row per entry under a
 * StatisticsHeaderCard. A failed or empty load shows the empty view instead, and the refresh menu
 * item and activity result 111 both start a new task. FadeOutListener hides the progress bar once
 * its fade-out ends.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.model.StatisticRow;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.e.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.BackgroundTaskStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.homemade.protein.shake.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Bundle key holding the module id as a long; a missing key makes getLong return 0.
     */
    protected static final String ARG_MODULE_ID = "ARG_MODULE_ID";
    /**
     * Set in onCreate and read by every nested class for the forum store, the theme config and
     * resources.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    /**
     * Read by fetchStatistics, whose statistics field decides whether the account state is loaded
     * before statistics are requested; it is assigned only in onActivityCreated.
     */
    private ForumAccountState moduleInfo;
    /**
     * The latest task started; the refresh handler checks its status so that a tap during a load
     * starts no second task.
     */
    private LoadStatisticsTask loadTask;
    /**
     * Hidden until a load finishes, after which it and emptyView always have opposite visibility.
     */
    private CardViewNative cardView;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext, or a
        // ClassCastException is thrown.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Exact, case-sensitive match on "DARK"; any other value gives the light layout, the same
        // test used by getChildLayoutId and the header title colour.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get module id
        this.moduleId = getArguments().getLong(ARG_MODULE_ID);

        // get module info
        this.moduleInfo = this.appContext.forumStore.getAccountState(this.moduleId);

        // Looked up through the activity rather than getView(), so these ids are searched across
        // the whole activity window.
        this.cardView = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        this.cardView.setVisibility(View.GONE);
        this.emptyView = (TextView) getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);

        // load forum data
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);

            // load image icon according to theme
            int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
            // A result of -1 selects the white icon; every other value selects the black one.
            int contrastType = ColorUtils.contrastType(color);
            if (contrastType == -1) {
                menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // Starts a load only when no task exists yet or the last one reports FINISHED.
                if (this.loadTask == null ||
                        this.loadTask.status == BackgroundTaskStatus.FINISHED) {
                    this.loadTask = new LoadStatisticsTask();
                    this.loadTask.execute();
                }
                break;
            }
            default: {
                break;
            }
        }

        // Reached for every item, refresh included, so the selection is never reported as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload statistics after returning from request 111
        if (requestCode == 111) {
            // Runs for any resultCode and whatever the current task's status.
            this.loadTask = new LoadStatisticsTask();
            this.loadTask.execute();
        }
    }

    private final class LoadStatisticsTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            // If getView() is null the lookup throws; the exception is logged and the load goes on
            // without a visible spinner.
            try {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(ProgressBar.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Hands back the ServiceResult, or null when fetching threw, as a plain Object that
            // onPostExecute casts back.
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;
            // When the fragment is no longer attached, getString and the view calls below cannot
            // run, so the result is dropped and the progress bar is left as it is.
            if (!isAdded()) {
                return;
            }
            // Requires both the success flag and non-null data; a success without data falls to
            // the empty branch, but without a toast unless it carries a message.
            if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
                // The default DecimalFormat groups by the default locale, so 12345 becomes
                // "12,345" in an English locale.
                DecimalFormat formatter = new DecimalFormat();
                // Each non-null count adds one row, in the fixed order threads, posts, members,
                // active members, total online, guests; a null count is left out rather than shown
                // as zero.
                List<StatisticRow> statistics = new ArrayList<>();

                // total threads
                if (serviceResult.data.totalThreads != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.total_threads);
                    stat.value = formatter.format(serviceResult.data.totalThreads);
                    statistics.add(stat);
                }

                // total posts
                if (serviceResult.data.totalPosts != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.total_posts);
                    stat.value = formatter.format(serviceResult.data.totalPosts);
                    statistics.add(stat);
                }

                // total members
                if (serviceResult.data.totalMembers != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.total_members);
                    stat.value = formatter.format(serviceResult.data.totalMembers);
                    statistics.add(stat);
                }

                // active members
                if (serviceResult.data.activeMembers != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.active_members);
                    stat.value = formatter.format(serviceResult.data.activeMembers);
                    statistics.add(stat);
                }

                // total online
                if (serviceResult.data.totalOnline != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.total_online);
                    stat.value = formatter.format(serviceResult.data.totalOnline);
                    statistics.add(stat);
                }

                // guest online
                if (serviceResult.data.guestOnline != null) {
                    StatisticRow stat = new StatisticRow();
                    stat.label = getString(R.string.guest_online);
                    stat.value = formatter.format(serviceResult.data.guestOnline);
                    statistics.add(stat);
                }

                // check if there is statistics
                if (statistics.size() > 0) {
                    StatisticsCard statsCard = new StatisticsCard(appContext);
                    // initChildren() iterates this list to build the rows, so it must be assigned before
                    // the card builds its rows; a null list would throw there.
                    statsCard.statistics = statistics;
                    statsCard.init();
                    // The first load sets the card; later loads replace it, so the same card view
                    // is reused.
                    if (cardView.getCard() == null) {
                        cardView.setCard(statsCard);
                    } else {
                        cardView.replaceCard(statsCard);
                    }
                    cardView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result from fetchStatistics also lands here, showing the empty view with
                // no toast.
                cardView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The toast is skipped when the message is null or empty.
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // The bar is hidden by FadeOutListener once the fade finishes, not here, so it
                // disappears only after the animation.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new FadeOutListener(progress));
                    progress.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Any exception from either store call is logged and yields null, which onPostExecute
         * treats as a failure.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            ServiceResult<ForumStatistics> result = null;
            try {
                // get latest account state
                if (moduleInfo.statistics == null) {
                    appContext.forumStore.loadAccountState(moduleId);
                }

                // get statistics
                result = appContext.forumStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }
    }

    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation anim) {
            // A view animation does not change visibility, so without this the bar would reappear
            // at full opacity when the fade ends.
            this.progressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    public final class StatisticsCard extends CardWithList {

        /**
         * Assigned by onPostExecute before init(); initChildren builds one row from each entry.
         */
        List<StatisticRow> statistics;

        /**
         * Rebuilt from scratch on every initChildren call.
         */
        private List<ListObject> cards;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Create header Card
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            // setupInnerViewElements(View) writes mTitle into the header title. imageUrl is left
            // unset here, so the header image is hidden.
            header.mTitle = getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void initCard() {
            // The list is never empty, since onPostExecute builds this card only when at least one
            // row exists.
            setUseEmptyView(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            cards = new ArrayList<>();

            // Rows keep the list's order, and each gets the same icon.
            for (StatisticRow item : statistics) {
                StatisticsRowCard rowCard = new StatisticsRowCard(this);
                rowCard.label = item.label;
                rowCard.value = item.value;
                rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cards.add(rowCard);
            }

            return cards;
        }

        @Override
        public final View setupChildView(ListObject card, View view) {
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);

            // Retrieve card values and write into recycled view
            StatisticsRowCard rowCard = (StatisticsRowCard) card;
            rowLabel.setText(rowCard.label);
            // Values longer than 20 characters are cut to their first 19 plus "...", so a
            // 25-character value shows as 22 characters; a value of exactly 20 is shown whole. The
            // row's click toast still shows the full value.
            if (rowCard.value.length() > 20) {
                rowValue.setText(rowCard.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(rowCard.value);
            }
            rowIcon.setImageResource(rowCard.iconRes);
            // Fixed tint, alpha 200 on a light blue, applied in both themes.
            rowIcon.setColorFilter(Color.argb(200, 60, 178, 239)); // Image Color

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same "DARK" test as onCreateView, so the rows match the fragment's layout.
            int res = R.layout.forum_statistics_cardwithlist_item_light;
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                res = R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return res;
        }

        /**
         * Holds one row's text and icon, filled in initChildren and read back in setupChildView.
         */
        public final class StatisticsRowCard extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowCard(Card parentCard) {
                super(parentCard);

                // Add a ClickListener for list item
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject card) {
                        // Retrieve the value from the clicked item
                        StatisticsRowCard rowCard = (StatisticsRowCard) card;
                        // Shows the full value, including any part cut off in the row.
                        Toast.makeText(appContext, rowCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public final class StatisticsHeaderCard extends CardHeader {
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                // Uses a custom header layout; setupInnerViewElements looks for card_header_ico
                // and card_header_title in it and skips whichever is absent.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view == null) {
                    return;
                }

                // Retrieve elements
                SimpleDraweeView headerSquaredImage = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (headerSquaredImage != null) {
                    // imageUrl is parsed as an image URI; when it is null or empty the image view
                    // is hidden instead of being sent a request.
                    if (TextUtils.isEmpty(imageUrl)) {
                        headerSquaredImage.setVisibility(View.GONE);
                    } else {
                        try {
                            // Build a controller for the image request, reusing the old controller
                            headerSquaredImage.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(headerSquaredImage.getController())
                                    .build());
                        } catch (Exception ex) {
                            // A malformed URI or a failed controller build is only logged, so the
                            // header still gets its title below.
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (headerTitle != null) {
                    headerTitle.setText(mTitle);
                    // The title colour follows the same "DARK" test as the layouts, so it matches
                    // the header's background theme.
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }
}
