package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.os.Build;

import com.obratix.full.R;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import unnamed.SafFileHelper;
import unnamed.BackupUtils;

class CreateDirConfirmListener implements DialogInterface.OnClickListener {

	final DirectoryPicker dialog;

	CreateDirConfirmListener(DirectoryPicker dialog) {
		this.dialog = dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface d, int which) {
		// An empty name does nothing and leaves the dialog closed.
		if (StringUtils.isNotEmpty(this.dialog.nameInput.getText().toString())) {
			// On SDK 21 and later a removable volume shows an error and nothing is created.
			if (Build.VERSION.SDK_INT >= 21 && SafFileHelper.isPathOnRemovableVolume(this.dialog.currentDir.getPath(), this.dialog.activity)) {
				BackupUtils.showAlertDialogStrings(this.dialog.activity, this.dialog.activity.getString(R.string.error),
						this.dialog.activity.getString(R.string.cantChooseDirectoryOnSdLollipop));
			} else {
				// The raw input is appended to the current path, so "a/b" yields a nested path.
				String newDir = this.dialog.currentDir.getPath() + File.separator + this.dialog.nameInput.getText().toString();
				if (BackupUtils.createDirectory(newDir)) {
					BackupUtils.showToast(this.dialog.activity.getResources().getString(R.string.dirCreateSuccess), true, this.dialog.activity);
					// Only a created directory is reported to FileListener.
					this.dialog.notifyFileChosen(new File(newDir));
				} else {
					BackupUtils.showToast(this.dialog.activity.getResources().getString(R.string.dirCreateFailure), true, this.dialog.activity);
				}
			}
		}

	}

}
