package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.os.Build;

import com.obratix.full.R;

import unnamed.SafFileHelper;
import unnamed.BackupUtils;

class SelectDirectoryListener implements DialogInterface.OnClickListener {

	final DirectoryPicker dialog;

	SelectDirectoryListener(DirectoryPicker dialog) {
		this.dialog = dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// On SDK 21 and later a removable-volume path gives an error.
		if (Build.VERSION.SDK_INT >= 21 && SafFileHelper.isPathOnRemovableVolume(this.dialog.currentDir.getPath(), this.dialog.activity)) {
			BackupUtils.showAlertDialogStrings(this.dialog.activity, this.dialog.activity.getString(R.string.error),
					this.dialog.activity.getString(R.string.cantChooseDirectoryOnSdLollipop));
		} else {
			// Otherwise the directory is notified only when it is writable.
			if (BackupUtils.isDirectoryWritable(this.dialog.currentDir.getPath())) {
				this.dialog.notifyFileChosen(this.dialog.currentDir);
			} else {
				BackupUtils.showAlertDialogStrings(this.dialog.activity, this.dialog.activity.getString(R.string.error),
						this.dialog.activity.getString(R.string.cantWriteInDirectory));
			}
		}

	}

}
