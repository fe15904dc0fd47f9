/*
 * Handles the login button. Offline, it shows a no-network error. Online, it links the account
 * directly if the activity is already authenticated; otherwise it starts an interactive login with
 * the OneDrive scopes and a login auth listener for the result.
 */
package com.obratix.full.cloud.onedrive;

import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import java.util.Arrays;

import unnamed.BackupUtils;

class LoginClickListener implements View.OnClickListener {
	final OneDriveActivity activity;
	
	LoginClickListener(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			if (activity.authenticated) {
				activity.linkAccount();
			} else {
				activity.authClient.login(activity,
						Arrays.asList(OneDriveScopes.SCOPES), new LoginAuthListener(this));
			}
        } else {
        	BackupUtils.showAlertDialogStrings(activity, 
	        		activity.getResources().getString(R.string.error),
        			activity.getResources().getString(R.string.errorsNoNet));
        }
	}
}
