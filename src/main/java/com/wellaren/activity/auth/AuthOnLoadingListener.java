/*
 * Lets a screen ask its host to show or hide progress.
 */
package com.wellaren.activity.auth;

public interface AuthOnLoadingListener {
	public void onLoadingStart();
	public void onLoadingFinish();
}
