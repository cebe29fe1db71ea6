/*
 * Builds the login screen from an AuthConfig read from the fragment arguments, showing
 * username/password entry and each provider button only when the config enables it and the layout
 * contains the needed views. Credential logins and signup or help requests are passed to the host
 * activity, which onAttach requires to implement three callback interfaces. The Google button
 * connects a GoogleApiClient built in onCreate; onConnected then starts a GoogleLoginTask that
 * gets an ID token off the main thread, sends it to the app's auth service, and on a "SUCCESS"
 * status stores the session in the shared ApplicationContext and finishes the activity. A
 * connection failure that has a resolution launches that resolution, and a LoginStateEvent
 * delivered through EventBus (registered in onCreate, unregistered in onDestroy) with request code
 * 0 clears the pending-resolution flag and reconnects.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.LoginStateEvent;
import com.wellaren.model.api.LoginRequest;
import com.wellaren.model.api.LoginResult;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.Person.Image;
import com.homemade.protein.shake.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Fragment for the user login screen.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements 
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * Application-wide context; its authManager supplies the auth service GoogleLoginTask calls
	 * and receives the session when login succeeds.
	 */
	private ApplicationContext appContext;

	EditText usernameInput;
	EditText passwordInput;
	
	private Button loginButton;
	private Button signupButton;
	private TextView loginHelp;
	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	/**
	 * True while a resolution intent from onConnectionFailed is outstanding, so further failures
	 * do not launch a second one; cleared when sending the intent fails or when a LoginStateEvent
	 * with request code 0 arrives.
	 */
	private boolean resolvingError;
	private View loginView;
	
	AuthConfig authConfig;
	/**
	 * Set in onAttach; the credential, signup and help click handlers call it directly.
	 */
	AuthLoginFragmentListener loginListener;
	private AuthOnLoginSuccessListener loginSuccessListener;
	
	/**
	 * Built in onCreate but only connected when the Google button is clicked, or reconnected from
	 * the suspension, failure and event paths.
	 */
	GoogleApiClient googleApiClient;
	
	/**
	 * The config bundle becomes the fragment arguments, which onCreateView turns back into an
	 * AuthConfig.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment loginFragment = new AuthLoginFragment();
		loginFragment.setArguments(configOptions);
		return loginFragment;
	}
	
	/**
	 * Receives the result of the visible-people load started in onConnected; the result is not
	 * used.
	 */
	@Override
	public void onResult(Result result) {
	}
	
	// Container Activity must implement this interface
	public interface AuthLoginFragmentListener {
		public void onSignupRequested();
		public void onLoginHelpRequested();
		/**
		 * Called only when both fields are non-empty; the fragment does no credential check of its
		 * own.
		 */
		public void onLoginWithCredentials(String username, String password);
	}
	
	// State tracking
	boolean authSucceeded;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the application object to be an ApplicationContext, otherwise this cast throws
		// ClassCastException.
		appContext = ((ApplicationContext)getActivity().getApplicationContext());
		// Registers this fragment for connection success and failure callbacks and requests the
		// Plus profile and login scopes; building does not connect.
		googleApiClient = new GoogleApiClient.Builder(this.getActivity())
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .addApi(Plus.API)
		        .addScope(Plus.SCOPE_PLUS_PROFILE)
		        .addScope(Plus.SCOPE_PLUS_LOGIN)
		        .build();
		
		// EventBus rejects registering the same subscriber twice, so the check guards against a
		// second onCreate on a registered instance; registration is what lets onEventMainThread
		// receive LoginStateEvent.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

		authConfig.setConfigFlag(false);
		authConfig.setExtraFlag(false);
		View view = inflater.inflate(R.layout.auth_login_fragment, container, false);

		ImageView logoView = (ImageView) view.findViewById(R.id.app_logo);

		loginView = view.findViewById(R.id.auth_login);
		usernameInput = (EditText) view.findViewById(R.id.login_username_input);
		passwordInput = (EditText) view.findViewById(R.id.login_password_input);
		loginHelp = (Button) view.findViewById(R.id.auth_login_help);
		loginButton = (Button) view.findViewById(R.id.auth_login_button);
		signupButton = (Button) view.findViewById(R.id.auth_signup_button);
		facebookButton = (Button) view.findViewById(R.id.facebook_login);
		twitterButton = (Button) view.findViewById(R.id.twitter_login);
		googleButton = (Button) view.findViewById(R.id.google_login);
		
		// Each login method starts enabled and is switched off below if the config does not enable
		// it or the layout lacks its views.
		boolean usernameLoginEnabled = true;
		boolean facebookLoginEnabled = true;
		boolean twitterLoginEnabled = true;
		boolean googleLoginEnabled = true;
		
		if (logoView != null && authConfig.appLogo != null) {
			logoView.setImageResource(authConfig.appLogo);
		}

		// Enable/disable username/password login depending on if it's enabled in the config
		boolean usernameLoginEnabledFromConfig = authConfig.usernameLoginEnabled != null && authConfig.usernameLoginEnabled;
		// A null Boolean in the config counts as disabled, the same rule the provider checks use.
		if (!usernameLoginEnabledFromConfig) {
			usernameLoginEnabled = false;
		} else {
			if (usernameInput == null) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_layout_missing_username_field));
			}
			if (passwordInput == null) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_layout_missing_password_field));
			}
			if (loginButton == null) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_layout_missing_login_button));
			}
			if (signupButton == null) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_layout_missing_signup_button));
			}
			if (loginHelp == null) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_layout_missing_login_help_button));
			}
			// The username/password group needs all five views; if any is missing the whole group
			// stays off, after the warnings above have named the missing ones.
			usernameLoginEnabled = usernameInput != null && passwordInput != null && loginButton != null
					&& signupButton != null && loginHelp != null;

			if (!usernameLoginEnabled) {
				Log.w("LoginApp", getString(R.string.auth_login_warning_disabled_username_password_login));
			}
		}

		if (usernameLoginEnabled) {
			loginView.setVisibility(View.VISIBLE);

			// With email as username, the username field gets the email hint and an email
			// keyboard.
			if (authConfig.isEmailAsUsername()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (authConfig.loginButtonText != null) {
				loginButton.setText(authConfig.loginButtonText);
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Checks run in order: empty username, then empty password. For example,
					// username "a" with an empty password shows the no-password toast, and only
					// two non-empty values reach the host.
					if (username.length() == 0) {
						if (authConfig.isEmailAsUsername()) {
							showToast(R.string.auth_no_email_toast);							
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						loginListener.onLoginWithCredentials(username, password);
					}
				}
			});
			
			if (authConfig.signupButtonText != null) {
				signupButton.setText(authConfig.signupButtonText);
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginListener.onSignupRequested();
				}
			});
			
			if (authConfig.loginHelpText != null) {
				loginHelp.setText(authConfig.loginHelpText);
			}
			loginHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginListener.onLoginHelpRequested();
				}
			});
		}
		
        // Each provider button follows one rule: it is made visible and wired here only when its
        // config flag is true and the button exists in the layout.
        final boolean facebookLoginEnabledFromConfig = authConfig.facebookLoginEnabled != null && authConfig.facebookLoginEnabled;
        if (!facebookLoginEnabledFromConfig) {
            facebookLoginEnabled = false;
        } else if (facebookButton == null) {
            Log.w("LoginApp", getString(R.string.auth_login_warning_disabled_facebook_login));
            facebookLoginEnabled = false;
        }
        
        if (facebookLoginEnabled) {
        	facebookButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookLoginButtonText != null) {
            	facebookButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        
        final boolean twitterLoginEnabledFromConfig = authConfig.twitterLoginEnabled != null && authConfig.twitterLoginEnabled;
        if (!twitterLoginEnabledFromConfig) {
            twitterLoginEnabled = false;
        } else if (twitterButton == null) {
            Log.w("LoginApp", getString(R.string.auth_login_warning_disabled_twitter_login));
            twitterLoginEnabled = false;
        }
        
        if (twitterLoginEnabled) {
        	twitterButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterLoginButtonText != null) {
            	twitterButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        
        final boolean googleLoginEnabledFromConfig = authConfig.googleLoginEnabled != null && authConfig.googleLoginEnabled;
        if (!googleLoginEnabledFromConfig) {
            googleLoginEnabled = false;
        } else if (googleButton == null) {
            Log.w("LoginApp", getString(R.string.auth_login_warning_disabled_google_login));
            googleLoginEnabled = false;
        }
        
        if (googleLoginEnabled) {
        	googleButton.setVisibility(View.VISIBLE);
            if (authConfig.googleLoginButtonText != null) {
            	googleButton.setText(authConfig.googleLoginButtonText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // connect() is asynchronous; the outcome arrives later in onConnected or
                    // onConnectionFailed.
                    googleApiClient.connect();
                }
            });
        }
        
		return view;
	}
	
	/**
	 * Throws IllegalArgumentException unless the activity implements all three listener
	 * interfaces, reporting the first one missing in the order checked.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Assert that container activities implement the required callback
		if (!(activity instanceof AuthLoginFragmentListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
		}
		loginListener = (AuthLoginFragmentListener) activity;

		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;

		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		// loadingListener is not declared in this class; it is inherited from AuthBaseFragment.
		loadingListener = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
	    // The people load reports to onResult, and the login task starts at once without waiting
	    // for it.
	    Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);

	    // A new task is started for every successful connection, including reconnects.
	    new GoogleLoginTask().execute();
	}
    
    /**
     * doInBackground runs fetchIdToken, which stores the login reply in the result field;
     * onPostExecute reads that field rather than the returned token.
     */
    private final class GoogleLoginTask extends BackgroundTask {    	
		private String clientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    	/**
    	 * Used both as the audience of the requested ID token and as the client id sent in the
    	 * login request.
    	 */
    	private String serverClientId = "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com";
    	private LoginResult result;
    	        
        @Override
        protected final void onPostExecute(Object obj) {
        	try {
				// If no login reply was stored, result is null and this line throws; the catch
				// below then shows the "failed" toast.
				Toast.makeText(getActivity(), result.status, Toast.LENGTH_LONG).show();
				// Only the exact status "SUCCESS" counts; the session is copied into authManager
				// before the activity is finished.
				if (result.status.equals("SUCCESS")) {
					appContext.authManager.session = result.session;
					getActivity().finish();
				} else {					
					Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
			}
        }
        
        @Override
        protected final Object doInBackground() {
        	return fetchIdToken();
        }
        
        private String fetchIdToken() {        	
	        String token = null;
	        String id = null;
	        
	        Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);	 
	        // Without a signed-in person no request is made, result stays null, and onPostExecute
	        // falls into its failure path.
	        if (currentUser == null) {
	        	return null;
	        }
	        
	        String displayName = currentUser.getDisplayName(); 
	        Image image = currentUser.getImage();	        
	        String url = currentUser.getUrl(); 
	        
	        // The account name is used both as the account id sent to the server and as the name
	        // of the Account used for the token.
	        id = Plus.AccountApi.getAccountName(googleApiClient);
	        String email = Plus.AccountApi.getAccountName(googleApiClient);
	        
	        Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);       
	        // This scope format asks GoogleAuthUtil for an ID token whose audience is the server's
	        // client id, the one that the login API checks the token against.
	        String scopesWithId = "audience:server:client_id:" + serverClientId;

	        token = "";
	        try {
	        	// getToken blocks on the network, which is why this runs in doInBackground;
	        	// recoverable-auth errors are GoogleAuthExceptions caught below.
	        	token = GoogleAuthUtil.getToken(getActivity(), account, scopesWithId);
	        	// call login API
	        	LoginRequest request = new LoginRequest();
	        	request.applicationId = UUID.fromString("00000000-0000-0000-0000-000000000000");
	        	request.provider = "GOOGLE";
	        	request.token = token;
	        	request.displayName = displayName;
	        	request.accountName = id;
	        	request.clientId = serverClientId;
	        	// The login call runs synchronously on the background thread; its reply is stored
	        	// for onPostExecute.
	        	result = appContext.authManager.authService.login(request);

	        } catch (IOException e) {
	            // Failures are only logged; result keeps whatever it held, and the returned token
	            // is ignored by onPostExecute.
	            Log.e("LoginApp", "Error retrieving ID token.", e);
	        } catch (GoogleAuthException e) {
	            Log.e("LoginApp", "Error retrieving ID token.", e);
	        } catch (Exception e) {
	            Log.e("LoginApp", "Error retrieving ID token.", e);
	        }	        
	        return token;
	    }
    }

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is simply reconnected.
		googleApiClient.connect();
	}
	
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only one resolution at a time, and only for failures that carry one; other failures are
        // dropped without feedback.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // Request code 0 is the code onEventMainThread waits for before clearing the
                    // flag and reconnecting.
                    getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(),
                            0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // If the intent cannot be sent, the flag is cleared and a new connection
                    // attempt is made.
                    resolvingError = false;
                    googleApiClient.connect();
                }			
            }
        }
    }
	
	@Override
	public void onDestroy() {
		// Mirrors the registration in onCreate so the bus does not keep delivering to a destroyed
		// fragment.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
	
    /**
     * EventBus calls this on the main thread; only request code 0 is handled, a non-OK result code
     * clears authSucceeded, and in both outcomes the resolution flag is cleared and the client
     * reconnected if not already connected.
     */
    public void onEventMainThread(LoginStateEvent e)
    {
    	if (e.requestCode == 0) {
	        if (e.resultCode != Activity.RESULT_OK) {
	        	authSucceeded = false;
	        }
	        resolvingError = false;
	        if (!googleApiClient.isConnected()) {
		        googleApiClient.reconnect();
	        }
    	}
    }    
}
