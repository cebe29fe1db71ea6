/*
 * Gives the account screens shared toast helpers and forwards loading to a listener.
 */
package com.wellaren.auth;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * What the account screens share: toasts, and loading shown by the hosting activity.
 */
public abstract class AuthBaseFragment extends Fragment {

	/**
	 * Must be set by a subclass before showLoading or hideLoading; nothing in this class assigns
	 * it.
	 */
	protected AuthOnLoadingListener loadingListener;

	protected void showToast(int messageId) {
		// Resolves the string resource, then shows it as a long toast.
		showToast(getString(messageId));
	}

	protected void showToast(CharSequence message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	protected void showLoading() {
		loadingListener.onLoadingStart();
	}

	protected void hideLoading() {
		loadingListener.onLoadingFinish();
	}
}
