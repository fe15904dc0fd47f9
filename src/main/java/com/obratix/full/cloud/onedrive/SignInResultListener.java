/*
 * Handles the silent initialize result for SignInActivity. Every outcome first dismisses the
 * spinner. A connected session then opens OneDriveActivity through onSessionReady, while any other
 * status or an error reveals the sign-in button.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;

class SignInResultListener implements AuthListener {

    final SignInActivity activity;
    
    SignInResultListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthError(AuthError error, Object correlation) {
        this.activity.progressDialog.dismiss();
        this.activity.showSignInButton();
        this.activity.showToast(error.getMessage());
    }

    @Override
    public void onAuthComplete(AuthStatus status, AuthSession session, Object correlation) {
    	activity.progressDialog.dismiss();
    	if (status == AuthStatus.CONNECTED) {
    		activity.onSessionReady(session);    	
    	} else {      		
    		activity.showSignInButton();
		}                   
    }
}
