/*
 * Shows a forum module's account screen as two cards: one with sign-in or account actions and one
 * with forum-wide entries, plus a search item in the options menu. onActivityCreated reads the
 * module id, takes the account state for that module from the forum store, hides both cards and
 * starts LoadAccountTask. That task loads missing forum configuration and signs in with stored
 * credentials, then builds fresh cards from the account state and invalidates the menu so the
 * search item matches it. Refresh, activity results with request code 111 and SignOutTask each
 * start another load. The card, menu and task code all read the same account object, so its state
 * decides which items and actions appear.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumAccountState;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.homemade.protein.shake.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to the menu's SearchView, so a submitted query opens the forum search screen for
 * this module instead of being handled by the SearchView itself.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Cast application object that supplies the config manager, the forum store and the credential
	 * store used throughout; set in onCreate, so it is available before the view is inflated.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed to every store call and every launched
	 * forum activity, so all screens opened from here work on the same module.
	 */
	protected long                      moduleId;
	private CardViewNative              accountCard;
	private CardViewNative              forumCard;
    /**
     * Taken once from the forum store; later loads, the cards and the menu all read this same
     * reference, and the sign-out dialog clears its user directly.
     */
    private ForumAccountState           account;
	/**
	 * Most recently started load; the refresh item checks its status so a tap while a load is
	 * running does not start a second one.
	 */
	private LoadAccountTask             loadTask;	
	private SearchView searchView;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it after launching a
	 * search.
	 */
	protected MenuItem searchMenuItem = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
		// called.
		setHasOptionsMenu(true);
		// Requires the fragment to be attached, since getActivity() is dereferenced here.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value gives the light
		// one, and a null PrimaryBgColor would throw here.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// Bundle.getLong returns 0 when the key is absent, so a missing argument yields module id
		// 0 rather than an exception.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Fetched once here and not re-fetched by later loads, which work on this same reference.
        account = appContext.forumStore.getAccountState(moduleId);
		
		//get views
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load's onPostExecute attaches a card and makes
        // them visible.
        accountCard.setVisibility(View.GONE);
        
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

		//Create loadTask
		loadTask = new LoadAccountTask();
		// First load; later loads come from refresh, activity results and sign-out.
		loadTask.execute();
	}

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu supplies the refresh and search items looked up below.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
    	
    	// Any exception during menu setup, including one from reading account, is logged and
    	// leaves the menu as just inflated.
    	try {
        	MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
        	
        	searchMenuItem = menu.findItem(R.id.menu_search);            
            
            // Search appears only when the host is MainActivity and either guest search is enabled
            // or the user is signed in; a signed-out user without guest search gets no search
            // item.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
            searchMenuItem.setVisible(true);      	
        	// The action view is the support SearchView, which is what the listeners and
        	// searchable info below are attached to.
        	searchView = (SearchView) searchMenuItem.getActionView();
        	try {    		    		
        		// Starts collapsed to an icon and expands when tapped.
        		searchView.setIconifiedByDefault(true);
                searchView.setQueryHint(getString(R.string.search_hint));
            	// Searchable info comes from the host activity's component; when the service
            	// lookup returns null the view still works, because this fragment's listener
            	// handles submission.
            	SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            	if (null != searchManager) {
            		SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            		searchView.setSearchableInfo(info);
            	}                
                // Submit and close events come back to onQueryTextSubmit and onClose in this
                // fragment.
                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);        	
        	} catch (Exception ex)
        	{
        		ErrorLogger.log(ex);
        	}
	        
	        // Icon colour follows the action bar background: when its contrast colour is white
	        // both icons use the white variants, otherwise the black ones. Color.parseColor throws
	        // on an unparseable string, which the outer catch logs. When search is hidden this
	        // branch is skipped, so the refresh icon keeps its inflated default.
	        if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
	        	menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
	        	searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
	        } else {
	        	menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
	        	searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
            }
            } else
            {
                // Hidden in any host other than MainActivity, or when the account allows no
                // search.
                searchMenuItem.setVisible(false);            	
            }
        } catch (Exception ex) {
    		ErrorLogger.log(ex);
        }    	
    }	
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
        	// Starts a new load only when none exists or the last one has FINISHED; a tap during a
        	// running load is ignored.
        	if (null == loadTask || loadTask.status == BackgroundTask.BackgroundTaskStatus.FINISHED) {
    			loadTask = new LoadAccountTask();
    			loadTask.execute();
        	}
            break;
         };      
    	// Every item, refresh included, also passes to the superclass, whose result is returned.
    	return super.onOptionsItemSelected(item);
    }    

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 111 reload the account and rebuild both cards; other codes are
        // only passed to the superclass.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }
	
	/**
	 * Load cycle: onPreExecute shows the progress bar, doInBackground loads config and signs in,
	 * and onPostExecute rebuilds both cards from the account state and fades the progress bar out.
	 */
	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
			// getView() is null if the view is not yet created; the resulting exception is logged
			// and the load still proceeds without a visible progress bar.
			ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
			} catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The boolean from loadAccountData is returned, but onPostExecute rebuilds the cards
			// either way, so after a failed load they show whatever state account holds.
			return loadAccountData();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while the load ran; getString, getActivity and
			// the resources used below all need an attached fragment.
			if (isAdded()) {
				//Set Account Card
				ForumAccountCard mAccountCard = new ForumAccountCard(appContext);
		        mAccountCard.init();
		        // The first load attaches the card. Later loads from refresh or activity results
		        // hand the new card to the existing view through replaceCard() instead.
		        if (accountCard.getCard() == null) {
		        	accountCard.setCard(mAccountCard);
		        }
		        else {
		        	accountCard.replaceCard(mAccountCard);
		        }		        
		        accountCard.setVisibility(View.VISIBLE);             

				//Set Forum Card
		        ForumInfoCard mForumCard = new ForumInfoCard(appContext);
		        // Same attach-or-replace pattern as the account card, so refreshes swap content
		        // inside the existing view.
		        mForumCard.init();
		        if (forumCard.getCard() == null) {
		        	forumCard.setCard(mForumCard);
		        }
		        else {
		        	forumCard.replaceCard(mForumCard);
		        }		        		        
		        forumCard.setVisibility(View.VISIBLE);              
		        // The menu's search item follows the account state that this load brought.
		        getActivity().invalidateOptionsMenu();
				
				try {
					// The fade listener sets the bar to GONE when the animation ends, so it stops
					// taking space instead of staying transparent.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeOut.setAnimationListener(new ProgressFadeListener(progress));
						progress.startAnimation(fadeOut);
					}				
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}			
			}
		}

		@Override
		protected final void onCancelled() {			
		}

		/**
		 * Does only the missing steps: config is loaded when forumConfig is null, and sign-in runs
		 * when user is null. For example, a first load with neither set calls loadConfig, copies
		 * credentials if the store has none, and calls signIn; a later load with both set does
		 * nothing and returns true. Any exception is logged and yields false, so a failure in
		 * loadConfig also skips sign-in.
		 */
		private Boolean loadAccountData() {
	        try {	        			
	    	    if (account.forumConfig == null) {
	                appContext.forumStore.loadConfig(moduleId);
	            } 
	    	    if (account.user == null) {
	    	    	// Stored credentials are copied into the forum store only when it holds none,
	    	    	// so credentials already set there are not overwritten.
	    	    	if (!appContext.forumStore.hasCredentials()) {
		    	    	String userName = appContext.credentialStore.getUserName(account);
		    	    	String password = appContext.credentialStore.getPassword(account);	    	    	
		    	    	appContext.forumStore.setCredentials(userName, password);
	    	    	}	    	    	
	    	    	appContext.forumStore.signIn(moduleId);
	            }	    		    	
	            return true;
	        } catch (Exception ex) {
	            ErrorLogger.log(ex);
	        }
	        return false;
		}
	}
	
	/**
	 * Sign-out cycle: doInBackground calls the store's signOut and drops session cookies and
	 * token, then onPostExecute starts a fresh load. The dialog that starts it has already cleared
	 * account.user and the stored credentials.
	 */
	private final class SignOutTask extends BackgroundTask {

        private boolean result;  
        
		@Override
		protected final void onPreExecute() {			
			
		}
		
		@Override
		protected final Object doInBackground() {
            // The session fields are cleared after signOut returns, whatever it returns, so later
            // store calls do not reuse the old session.
            result = appContext.forumStore.signOut(moduleId);				
            appContext.forumStore.sessionCookies = null;
            appContext.forumStore.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {			
	        try {
	            // Skips the reload when the fragment was detached during sign-out, since
	            // LoadAccountTask touches the view and resources.
	            if (!isAdded()) {
	                return;	            
	            }
	            // The reload rebuilds both cards and the menu for the signed-out account.
	            loadTask = new LoadAccountTask();
	            loadTask.execute();
	        } catch (Exception ex) {
	            ErrorLogger.log(ex);
	        }
		}

		@Override
		protected final void onCancelled() {			
		}
	}	
	
    /**
     * Lists account actions that depend on sign-in state; each item carries a key string that its
     * click listener dispatches on.
     */
    public final class ForumAccountCard extends CardWithList {

        public ForumAccountCard(Context context) {
            super(context);
        }

        private List<ListObject> items;        

        @Override
        public final int getChildLayoutId(){
        	// Same theme rule as the fragment layout: only "DARK" selects the dark row layout.
        	if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
        		return R.layout.forum_account_cardwithlist_item_dark;	
        	} else {
        		return R.layout.forum_account_cardwithlist_item_light;	
        	}        	
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Signed-out users, or users with an empty user name, get the generic "account" title
            // and no image URL, so the header falls back to the default avatar.
            AccountHeader header = new AccountHeader(mContext);  
            // The sign-in check comes first, so account.user is dereferenced only for a signed-in
            // account.
            if (!account.isSignedIn() || TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = getString(R.string.account);
            } else {
                header.mTitle = account.user.userName;
                header.imageUrl = account.user.avatarUrl;                	
            }
            
            return header;
        }        

        @Override
        protected final void initCard(){
            // The list is never empty anyway: a signed-out account always gets SIGNIN, and a
            // signed-in one always gets PROFILE and SIGNOUT.
            setUseEmptyView(false);
        }

        @Override
        protected final List<ListObject> initChildren()
        {
            // Items are added in a fixed order: sign in, sign up, messages, conversations,
            // profile, sign out. A signed-out user with signUpEnabled "1" gets [SIGNIN, SIGNUP]; a
            // signed-in user with messages enabled and conversations disabled gets [MESSAGE,
            // PROFILE, SIGNOUT].
            items = new ArrayList<ListObject>();

            if (!account.isSignedIn())
            {
                /* SIGN IN */
            	AccountItem signInField = new AccountItem(this);                            
                signInField.title = getString(R.string.sign_in);
                signInField.key = "SIGNIN";
                signInField.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(signInField);
            }
            
            // signUpEnabled is compared as the string "1"; a missing config, a null value or any
            // other string hides sign-up.
            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
                    && account.forumConfig.signUpEnabled.equals("1")) {
                /* SIGN UP */
            	AccountItem signUpField = new AccountItem(this);                            
                signUpField.title = getString(R.string.sign_up);
                signUpField.key = "SIGNUP";
                signUpField.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(signUpField);
            }

            if (account.isSignedIn() && account.isMessageEnabled()) { 
                /* MESSAGE */
            	AccountItem messageField = new AccountItem(this);                            
                messageField.title = getString(R.string.messages);
                messageField.key = "MESSAGE";
                messageField.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(messageField);
            }
            
            if (account.isSignedIn() && account.isConversationEnabled()) {
                /* CONVERSATION */
                AccountItem conversationField = new AccountItem(this);                            
                conversationField.title = getString(R.string.conversations);
                conversationField.key = "CONVERSATION";
                conversationField.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(conversationField);        
            }
            
            if (account.isSignedIn()) {
                /* PROFILE */
            	AccountItem profileField = new AccountItem(this);                            
                profileField.title = getString(R.string.profile);
                profileField.key = "PROFILE";
                profileField.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profileField);   
            }
            
            if (account.isSignedIn()) {
                /* SIGN OUT */
            	AccountItem signOutField = new AccountItem(this);                            
                signOutField.title = getString(R.string.sign_out);
                signOutField.key = "SIGNOUT";
                signOutField.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(signOutField);
            }         
            
            return items;
        }

        @Override
        public final View setupChildView(ListObject cardChildItem, View view)
        {
            //Cast to your custom class
        	AccountItem item = (AccountItem) cardChildItem;

            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView summary = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            title.setText(item.title);
            summary.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Every icon gets the same fixed tint, whatever the theme.
            icon.setColorFilter(Color.argb(200,60,178,239));

            return view;
        }
        
        /**
         * Header that shows the user's avatar and the title set in initCardHeader; imageUrl is set
         * only for a signed-in user with a non-empty user name.
         */
        public final class AccountHeader extends CardHeader {
            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public String imageUrl;

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {                        	
                            // An empty or null URL loads the bundled default avatar matching the
                            // theme; otherwise the URL is parsed and loaded. setOldController lets
                            // Fresco reuse the view's existing controller when the header is
                            // rebound.
                            if (TextUtils.isEmpty(imageUrl)) {
                            	if(appContext.configManager.config.PrimaryBgColor.equals("DARK")){                            		
	    	    			        ico.setController(Fresco.newDraweeControllerBuilder()
	    	    			           .setOldController(ico.getController())
	    	    			           .setAutoPlayAnimations(false)
	    	    			           .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
	    	    			           .build());
                            	} else {
	    	    			        ico.setController(Fresco.newDraweeControllerBuilder()
		    	    			           .setOldController(ico.getController())
		    	    			           .setAutoPlayAnimations(false)
		    	    			           .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
		    	    			           .build());
                            	}
                            } else {
                            	ico.setController(Fresco.newDraweeControllerBuilder()
                            			.setOldController(ico.getController())
                            			.setAutoPlayAnimations(false)
                            			.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                            			.build());
                            }
                        }
                        catch (Exception ex) {
                        	ErrorLogger.log(ex);
                        }
                    }
                    // Title colour follows the same "DARK" check as the layouts.
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * List row whose constructor installs the click handler, so every row created in
         * initChildren can be clicked; the handler calls equals on key, so each row needs a
         * non-null key.
         */
        public final class AccountItem extends DefaultListObject{
            public AccountItem(Card parentCard){
                super(parentCard);

                setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public final void onItemClick(ListObject listObject)
                    {
                       	AccountItem accountItem = (AccountItem) listObject;
                       	// Each branch starts a forum activity with the module id so it opens the
                       	// same forum.
                       	if (accountItem.key.equals("MESSAGE")) {
                            Intent i = new Intent(appContext, ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);                       		
                       	} else if (accountItem.key.equals("CONVERSATION")) {
                            Intent i = new Intent(appContext, ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);  
                       	} else if (accountItem.key.equals("SETTINGS")) {
                            Intent i = new Intent(appContext, ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);  
                       	} else if (accountItem.key.equals("PEOPLE")) {
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);                        		
                        } else if (accountItem.key.equals("PROFILE")) {
            				// Sign-in is checked again at click time, since the account may have
            				// changed after the card was built.
            				if (account.isSignedIn()) {
        	                    Intent i = new Intent(appContext, ForumProfileActivity.class);
        	                    i.putExtra("ARG_MODULE_ID", moduleId);
        	                    i.putExtra("ARG_USER_NAME", account.user.userName);
        	                    i.putExtra("ARG_USER_ID", account.user.userId);
        	                    appContext.startActivity(i);   
            				}
                       	} else if (accountItem.key.equals("SIGNIN")) {
        		            Intent intent = new Intent(appContext, ForumSignInActivity.class);
        		            intent.putExtra("ARG_MODULE_ID", moduleId);
        		            // Sign-in is started through the host activity, with request code 3
        		            // identifying its result there.
        		            getActivity().startActivityForResult(intent, 3);
                       	} else if (accountItem.key.equals("SIGNUP")) {
        		            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
        		            intent.putExtra("ARG_MODULE_ID", moduleId);
        		            // Sign-up is likewise started through the host activity, with request
        		            // code 7.
        		            getActivity().startActivityForResult(intent, 7);
                       	} else if (accountItem.key.equals("SIGNOUT")) {
        		            // Sign-out is confirmed first; only the positive button acts, and the
        		            // negative button just closes the dialog.
        		            new AlertDialog.Builder(getActivity())
        		            .setIcon(android.R.drawable.ic_dialog_alert)
        		            .setMessage(getString(R.string.sign_out_prompt))
        		            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        		                @Override
        		                public void onClick(DialogInterface dialog, int which) {
        		                	// The user and stored credentials are cleared on the UI thread
        		                	// before SignOutTask starts, so the reload it triggers runs
        		                	// with account.user null.
        		                	account.user = null;
        	                    	appContext.credentialStore.setUserName(account, null);
        	                    	appContext.credentialStore.setPassword(account, null);
        	                    	//Sign out
        	            			new SignOutTask().execute();
        	            			// A MainActivity host is asked to refresh its navigation right
        	            			// away, without waiting for the sign-out call to finish.
        	            			if (getActivity() instanceof MainActivity) {
        	            				((MainActivity) getActivity()).refreshNavigation();
        	            			}
        		                }
        		            })
        		            .setNegativeButton(getString(R.string.no), null)
        		            .show();            	            	            			
                       	}
                    }
                });
            }

            public String title;
            public String value;
            public int    iconResId;
            /**
             * Key that the click handler dispatches on; title, value and icon only feed
             * setupChildView.
             */
            public String key;            
        }
    }

    /**
     * Forum-wide entries: people, when the conditions below allow it, and statistics, which is
     * always present, so this card is never empty.
     */
    public final class ForumInfoCard extends CardWithList {

        public ForumInfoCard(Context context) {
            super(context);
        }

        private List<ListObject> items;

        @Override
        public final int getChildLayoutId(){
        	if(appContext.configManager.config.PrimaryBgColor.equals("DARK")){
        		return R.layout.forum_account_cardwithlist_item_dark;
        	}else{
        		return R.layout.forum_account_cardwithlist_item_light;
        	}       	
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumInfoHeader header = new ForumInfoHeader(mContext);
            header.mTitle = getString(R.string.forum);
            
            return header;
        }        

        @Override
        protected final void initCard(){
            setUseEmptyView(false);
        }

        @Override
        protected final List<ListObject> initChildren()
        {
            items = new ArrayList<ListObject>();
            
            // People needs a loaded config and an unrestricted account, plus either peopleEnabled
            // equal to "1" or a signed-in user. A guest with peopleEnabled "0" sees only
            // Statistics; a signed-in, unrestricted user sees both; a restricted account sees only
            // Statistics.
            if (account.forumConfig != null 
                && !account.isRestricted()
                && (((account.forumConfig.peopleEnabled != null && account.forumConfig.peopleEnabled.equals("1")) || account.isSignedIn()))) {
	            /* PEOPLE */
            	ForumInfoItem peopleField = new ForumInfoItem(this);                            
            	peopleField.title = getString(R.string.people);
            	peopleField.key = "PEOPLE";
            	peopleField.iconResId = R.drawable.ic_group_grey600_48dp;
	            items.add(peopleField);             	
            } 
            
            /* STATISTICS */
        	ForumInfoItem statisticsField = new ForumInfoItem(this);                            
        	statisticsField.title = getString(R.string.statistics);
        	statisticsField.key = "STATISTICS";
        	statisticsField.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsField);            

            return items;
        }

        @Override
        public final View setupChildView(ListObject cardChildItem, View view)
        {
            //Cast to your custom class
        	ForumInfoItem item = (ForumInfoItem) cardChildItem;

            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView summary = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            title.setText(item.title);
            summary.setText(item.value);
            icon.setImageResource(item.iconResId);
            icon.setColorFilter(Color.argb(200,60,178,239));

            return view;
        }
        
        /**
         * Header for the forum card; initCardHeader sets no imageUrl, so the icon view is hidden
         * and only the title shows.
         */
        public final class ForumInfoHeader extends CardHeader {
            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public String imageUrl;

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {                        	
                            if (TextUtils.isEmpty(imageUrl)) {
                            	ico.setVisibility(View.GONE);
                            } else {
                            	ico.setController(Fresco.newDraweeControllerBuilder()
                            			.setOldController(ico.getController())
                            			.setAutoPlayAnimations(false)
                            			.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                            			.build());
                            }
                        }
                        catch (Exception ex) {
                        	ErrorLogger.log(ex);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row for the forum card; its click handler opens the statistics or people screen for this
         * module according to key.
         */
        public final class ForumInfoItem extends DefaultListObject{
            public ForumInfoItem(Card parentCard){
                super(parentCard);

                setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public final void onItemClick(ListObject listObject)
                    {
                    	ForumInfoItem infoItem = (ForumInfoItem) listObject;
                    	if (infoItem.key.equals("STATISTICS")) {
                            Intent i = new Intent(appContext, ForumStatisticsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);                    		
                    	} else if (infoItem.key.equals("PEOPLE")) {
                            Intent i = new Intent(appContext, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(i);                         		
                    	}
                    }
                });
            }

            public String    title;
            public String    value;
            public int    iconResId;
            public String key;
        }
    }    

	/**
	 * Hides the progress bar when its fade-out animation ends; the start and repeat callbacks do
	 * nothing.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener
	{
	  private ProgressBar m_ProgressBar;

	  public ProgressFadeListener(ProgressBar progressBar)
	  {
	    m_ProgressBar = progressBar;
	  }

	  public void onAnimationEnd(Animation p_Animation)
	  {
	    // GONE rather than INVISIBLE, so the bar takes no layout space after the load.
	    m_ProgressBar.setVisibility(View.GONE);          
	  }

	  public void onAnimationRepeat(Animation p_Animation)
	  {

	  }

	  public void onAnimationStart(Animation p_Animation)
	  {

	  }
	} 
	
	@Override
	public boolean onClose() {
        // Returning false lets the SearchView run its own close handling.
        return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String newText) {
        // The query and module id go to the forum search screen, which does the actual search.
        Intent i = new Intent(appContext, ForumSearchActivity.class);
        i.putExtra("ARG_MODULE_ID", moduleId);
        i.putExtra("ARG_SEARCH_QUERY", newText);
        appContext.startActivity(i); 
        // Collapses the search field so it is closed when the user comes back.
        searchMenuItem.collapseActionView();
        // True marks the submit as handled, so the SearchView does not run its own default submit
        // action.
        return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
        // Typing triggers no live filtering here; returning false leaves text changes to the
        // SearchView's default behaviour.
        return false;
	}	
}
