/*
 * Shows a signup form prefilled with the username and password given to newInstance, validates it
 * in a fixed order, then in a BackgroundTask creates the forum account and signs in with the same
 * credentials, reporting success to the host through AuthOnLoginSuccessListener. The email and
 * name fields may be absent from the layout, in which case their values are null and their checks
 * are skipped. With email as username, the username field doubles as the email and the email field
 * is hidden.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.e.ForumStore;
import com.wellaren.e.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.homemade.protein.shake.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

	private AuthConfig authConfig;
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;
	private Button createAccountButton;
	private AuthOnLoginSuccessListener loginSuccessListener;
	private int minPasswordLength;

	/**
	 * Public methods
	 */
	public static AuthSignupFragment newInstance(Bundle configOptions, String username, String password) {
		AuthSignupFragment signupFragment = new AuthSignupFragment();
		Bundle args = new Bundle(configOptions);
		args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
		args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
		signupFragment.setArguments(args);
		return signupFragment;
	}

	/**
	 * Lifecycle callbacks
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());
		// Falls back to a minimum length of 6 when the config leaves it unset.
		minPasswordLength = authConfig.minPasswordLength == null ? 6 : authConfig.minPasswordLength;
		String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
		String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");
		View view = inflater.inflate(R.layout.auth_signup_fragment, container, false);

		ImageView logoView = (ImageView) view.findViewById(R.id.app_logo);
		usernameInput = (EditText) view.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) view.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) view.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) view.findViewById(R.id.signup_email_input);
		nameInput = (EditText) view.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) view.findViewById(R.id.create_account);
		
		usernameInput.setText(username);
		passwordInput.setText(password);

		if (logoView != null && authConfig.appLogo != null) {
			logoView.setImageResource(authConfig.appLogo);
		}

		if (authConfig.isEmailAsUsername()) {
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// The username field already holds the email, so onClick takes the email from it and
			// the separate field is hidden.
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		if (authConfig.createAccountButtonText != null) {
			createAccountButton.setText(authConfig.createAccountButtonText);
		}
		createAccountButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Assert that container activities implement the required callback
		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;

		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthOnLoadingListener) activity;
	}

	// Create account button logic
	@Override
	public void onClick(View v) {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		String email = authConfig.isEmailAsUsername() ? usernameInput.getText().toString()
				: (emailInput != null ? emailInput.getText().toString() : null);
		String name = nameInput != null ? nameInput.getText().toString() : null;

		// Checks run in this order and stop at the first failure; for example, password "abc" with
		// a minimum of 6 shows the too-short toast even if the confirmation is empty.
		if (username.length() == 0) {
			if (authConfig.isEmailAsUsername()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			// The plural form is chosen by minPasswordLength, which is also the number put into
			// the message.
			showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength,
					minPasswordLength));
		} else if (confirmPassword.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
		} else if (!password.equals(confirmPassword)) {
			showToast(R.string.auth_mismatch_confirm_password_toast);
			// On a mismatch the confirmation text is selected and focused so it can be retyped
			// directly.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
		} else {
			// Creates the member on the forum, then signs in with the new credentials.
			final ForumStore forumStore = ((ApplicationContext) getActivity().getApplicationContext()).forumStore;
			// newInstance adds no module id, so it must come from the config bundle;
			// Bundle.getLong returns 0 when the key is missing.
			final long moduleId = getArguments().getLong("ARG_MODULE_ID");
			showLoading();
			new BackgroundTask() {
				@Override
				protected Object doInBackground() {
					try {
						// A failed signup is returned as-is, so sign-in is never attempted for an
						// account that was not created.
						ServiceResult<?> result = forumStore.signUp(username, password, email, name);
						if (!result.success) {
							return result;
						}
						// signIn takes only the module id, so the new credentials have to be
						// stored on the store first.
						forumStore.setCredentials(username, password);
						return forumStore.signIn(moduleId);
					} catch (Exception ex) {
						// Any exception from signup, credential storage or sign-in becomes a
						// failed ServiceResult, which onPostExecute shows as a toast.
						return ServiceResult.failed(ex);
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					hideLoading();
					ServiceResult<?> signup = (ServiceResult<?>) result;
					// Success here means both signup and sign-in succeeded, since a signup failure
					// would have been returned earlier.
					if (signup.success) {
						loginSuccessListener.onLoginSuccess();
					} else {
						showToast(signup.message);
					}
				}
			}.execute();
		}
	}
}
