/*
 * Receives the outcome of the login that the login click listener starts. A CONNECTED status
 * passes the new session to the activity. Any other status, or an auth error, only shows a toast
 * with the status or the error message.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;

class LoginAuthListener implements AuthListener {
	final LoginClickListener clickListener;
	
	LoginAuthListener(LoginClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onAuthComplete(AuthStatus newStatus, AuthSession newSession,
			Object userState) {
		if (newStatus == AuthStatus.CONNECTED) {
			clickListener.activity.onSessionReady(newSession);
		} else {
			clickListener.activity.showToast(
				"Login did not connect. Status is " + newStatus + ".");
		}
	}

	public void onAuthError(AuthError errInfo, Object userState) {
		clickListener.activity.showToast(errInfo.getMessage());
	}
}
