/*
 * Starts the interactive OneDrive login with the shared scopes when the sign-in button is clicked,
 * and reports the result through a SignInAuthListener.
 */
package com.obratix.full.cloud.onedrive;

import android.view.View;

import java.util.Arrays;

class SignInButtonListener implements View.OnClickListener {

    final SignInActivity activity;

    
    SignInButtonListener(SignInActivity activity){
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onClick(View v) {
        this.activity.authClient.login(this.activity, Arrays.asList(OneDriveScopes.SCOPES), new SignInAuthListener(this));
    }

}
