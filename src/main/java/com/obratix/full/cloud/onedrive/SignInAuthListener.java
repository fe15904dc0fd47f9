/*
 * Receives the result of an interactive login started by SignInButtonListener and reports it to
 * that listener's activity. A connected status opens the session, while any other status or an
 * error shows a toast.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;

class SignInAuthListener implements AuthListener {

	 final SignInButtonListener buttonListener;
	    
	    SignInAuthListener(SignInButtonListener buttonListener) {
	        this.buttonListener = buttonListener;
	    }

	    @Override
	    public void onAuthComplete(AuthStatus status, AuthSession session, Object correlation) {
	        if (status == AuthStatus.CONNECTED) {
	            buttonListener.activity.onSessionReady(session);
	        } else {
	            buttonListener.activity.showToast("Login did not connect. Status is " + status + ".");
	        }
	    }

	    @Override
	    public void onAuthError(AuthError error, Object correlation) {
	        buttonListener.activity.showToast(error.getMessage());
	    }

}
