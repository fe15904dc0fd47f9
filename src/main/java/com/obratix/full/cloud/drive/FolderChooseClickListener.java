/*
 * Handles the folder-choose button. When the device is online, it builds a FolderPickerDialog with
 * no starting title, registers a callback that saves the picked folder, and allows creating
 * folders. When offline, it shows a no-network alert instead.
 */
package com.obratix.full.cloud.drive;

import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class FolderChooseClickListener implements View.OnClickListener {
	
	final DriveActivity activity;
	
	FolderChooseClickListener(DriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			// Building the picker already starts loading folders. Because createEnabled is read
			// only when the chooser dialog is built, setting it right after construction is in
			// time.
			FolderPickerDialog picker = new FolderPickerDialog(activity, activity.helper, null);
			FolderPickedCallback callback = new FolderPickedCallback(this);
			picker.addSelectionListener(callback);
			picker.setCreateEnabled(true);
		} else {
			BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
		}
	}

}
