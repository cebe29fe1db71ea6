/*
 * Shows a form that sends a login-help request for an entered email address through the app's
 * ForumStore, then turns into a confirmation whose button hands control back to the host activity.
 * The helpSent flag switches the submit button between sending and continuing. The request runs in
 * a BackgroundTask between showLoading and hideLoading, and onAttach requires the host to
 * implement the loading and help-success interfaces.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.e.ForumStore;
import com.wellaren.e.ForumStore.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.homemade.protein.shake.R;

/**
 * Fragment for the login help form.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

	private AuthConfig authConfig;
	private EditText emailInput;
	private Button submitButton;
	private TextView instructionsText;
	private AuthLoginHelpSuccessListener helpSuccessListener;
	/**
	 * Set only after the server reports success; once true, the next click calls onHelpSubmitted
	 * instead of sending again.
	 */
	private boolean helpSent = false;

	/**
	 * Public methods
	 */
	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment loginHelpFragment = new AuthLoginHelpFragment();
		loginHelpFragment.setArguments(configOptions);
		return loginHelpFragment;
	}

	// Containing Activities must implement AuthLoginHelpSuccessListener interface
	public interface AuthLoginHelpSuccessListener {
		public void onHelpSubmitted();
	}
	
	/**
	 * Lifecycle callbacks
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
		View view = inflater.inflate(R.layout.auth_login_help_fragment, container, false);

		ImageView logoView = (ImageView) view.findViewById(R.id.app_logo);
		instructionsText = (TextView) view.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) view.findViewById(R.id.login_help_email_input);
		submitButton = (Button) view.findViewById(R.id.login_help_submit);

		if (logoView != null && authConfig.appLogo != null) {
			logoView.setImageResource(authConfig.appLogo);
		}

		// The submit button must exist in the layout, unlike the logo, which is null-checked.
		submitButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Assert that container activities implement the required callback
		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		loadingListener = (AuthOnLoadingListener) activity;

		if (!(activity instanceof AuthLoginHelpSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
		}
		helpSuccessListener = (AuthLoginHelpSuccessListener) activity;
	}

	// Submit button logic
	@Override
	public void onClick(View v) {
		if (!helpSent) {
			final String emailString = emailInput.getText().toString();
			// Only emptiness is checked; the address format is left to the server.
			if (emailString.length() == 0) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showLoading();
				final ForumStore forumStore = ((ApplicationContext) getActivity().getApplicationContext()).forumStore;
				new BackgroundTask() {
					@Override
					protected Object doInBackground() {
						try {
							// Exceptions become a failed ServiceResult, so onPostExecute always
							// receives a ServiceResult to cast.
							return forumStore.requestLoginHelp(emailString);
						} catch (Exception ex) {
							return ServiceResult.failed(ex);
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						// The loading indicator is hidden before the outcome is examined, so it
						// clears on success and failure alike.
						hideLoading();
						ServiceResult<?> help = (ServiceResult<?>) result;
						if (help.success) {
							// After success the instructions and button text change, and the next
							// click takes the else branch below.
							helpSent = true;
							instructionsText.setText(R.string.auth_login_help_email_sent);
							submitButton.setText(R.string.auth_login_resume);
						} else {
							// On failure helpSent stays false, so the user can fix the address and
							// submit again.
							showToast(help.message);
						}
					}
				}.execute();
			}
		} else {
			helpSuccessListener.onHelpSubmitted();
		}
	}
}
