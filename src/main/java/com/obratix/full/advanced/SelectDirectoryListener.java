/*
 * Handles the picker's select-directory button, reporting the current directory to FileListeners
 * only when it passes the volume and write checks.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.os.Build;

import com.obratix.full.R;

import unnamed.SafFileHelper;
import unnamed.BackupUtils;

class SelectDirectoryListener implements DialogInterface.OnClickListener {

	final DirectoryPicker picker;

	SelectDirectoryListener(DirectoryPicker picker) {
		this.picker = picker;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// On SDK 21 and later a removable-volume path gives an error.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isPathOnRemovableVolume(this.picker.currentDir.getPath(), this.picker.activity)) {
			BackupUtils.showAlertDialogStrings(this.picker.activity, this.picker.activity.getString(R.string.error),
					this.picker.activity.getString(R.string.cantChooseDirectoryOnSdLollipop));
		} else {
			// Otherwise the directory is notified only when it is writable.
			if (BackupUtils.isDirectoryWritable(this.picker.currentDir.getPath())) {
				// With the activity's SaveDirListener, the path shown in the dialog title is what
				// gets stored as the app directory.
				this.picker.notifyFileChosen(this.picker.currentDir);
			} else {
				// Both failure paths only show a dialog; no listener is notified and the stored
				// directory stays unchanged.
				BackupUtils.showAlertDialogStrings(this.picker.activity, this.picker.activity.getString(R.string.error),
						this.picker.activity.getString(R.string.cantWriteInDirectory));
			}
		}

	}

}
