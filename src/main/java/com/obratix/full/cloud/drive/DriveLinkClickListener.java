/*
 * Toggles the Drive link. When a folder id and an account name are both known, it unlinks: it
 * clears the stored account, folder id and auto-upload setting, disables the Drive controls and
 * relabels the auth button. Otherwise, when online, it settles on an account and starts folder
 * setup through startBackup; offline, it shows an error dialog.
 */
package com.obratix.full.cloud.drive;

import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

class DriveLinkClickListener implements View.OnClickListener {
	final DriveActivity activity;
	DriveLinkClickListener(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		// Linking counts as done only with both values; if either one is empty, the click goes to
		// the setup branch.
		if (!StringUtils.isEmpty(activity.folderId) && !StringUtils.isEmpty(activity.accountName)) {
			// Only preferences are cleared here; the activity's folderId and accountName fields
			// keep their values.
			BackupUtils.setDriveAccount(activity.prefs, "");
			BackupUtils.setDriveFolderId(activity.prefs, "");
			BackupUtils.setDriveAutoUpload(activity.prefs,false);
			activity.uploadButton.setEnabled(false);
			activity.downloadButton.setEnabled(false);
			activity.browseButton.setEnabled(false);
			activity.autoUploadCheck.setEnabled(false);
			activity.dirChooseButton.setEnabled(false);
			activity.authButton.setText(activity.getResources().getString(R.string.driveLink));
		} else {
			if (NetworkReceiver.isOnline(activity)) {
				if (StringUtils.isEmpty(activity.credential.getSelectedAccountName())) {
					 // With no selected account, a single device account is used directly, several
					 // accounts open the picker, zero accounts show a toast, and a null array does
					 // nothing.
					 String[] accountNames  = BackupUtils.getGoogleAccountNames(activity);
					 if (accountNames != null) {
						 if (accountNames.length == 1) {
							 if (StringUtils.isNotEmpty(accountNames[0])) {
							      BackupUtils.setDriveAccount(activity.prefs, accountNames[0]);
		                          activity.credential.setSelectedAccountName(accountNames[0]);
		                          DriveActivity.driveService = activity.buildDriveService(activity.credential);
		                          activity.helper = new DriveBackup(activity);
							 } else {
								 BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.driveNoAccountName));
							 }
							 
		                     // Setup starts only if an account is now selected; when the single
		                     // name was empty, none was set and the flow stops here.
		                     if (StringUtils.isNotEmpty(activity.credential.getSelectedAccountName())) {
		                    	 activity.startBackup("Backup Your Mobile");
		                     }
						 } else if (accountNames.length > 1) {
							 activity.helper.showAccountPicker();
						 } else {
							 activity.showToast(activity.getResources().getString(R.string.driveNoAccount));
						 }
					 }
				} else if (StringUtils.isEmpty(activity.folderId)) {
					// An account is already selected but no folder id is known, so the service is
					// rebuilt and folder setup runs again.
					DriveActivity.driveService  = activity.buildDriveService(activity.credential);
					activity.startBackup("Backup Your Mobile");
					activity.helper = new DriveBackup(activity);
				}
			} else {
				BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
			}
		}
	}
}
