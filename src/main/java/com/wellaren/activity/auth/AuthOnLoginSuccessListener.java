/*
 * Tells the host that sign-in finished; ForumSignInActivity then returns RESULT_OK.
 */
package com.wellaren.activity.auth;

public interface AuthOnLoginSuccessListener {
	public void onLoginSuccess();
}
