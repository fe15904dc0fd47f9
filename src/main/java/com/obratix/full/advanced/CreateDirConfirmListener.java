/*
 * Handles OK in the new-directory dialog. When a name is entered, it creates that folder inside
 * the picker's current directory and, on success, reports the folder to the picker's FileListeners
 * as the chosen directory.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.os.Build;

import com.obratix.full.R;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import unnamed.SafFileHelper;
import unnamed.BackupUtils;

class CreateDirConfirmListener implements DialogInterface.OnClickListener {

	final DirectoryPicker picker;

	CreateDirConfirmListener(DirectoryPicker picker) {
		this.picker = picker;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty name does nothing and the dialog simply closes.
		if (StringUtils.isNotEmpty(this.picker.nameInput.getText().toString())) {
			// On SDK 21 and later a removable volume shows an error and nothing is created.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isPathOnRemovableVolume(this.picker.currentDir.getPath(), this.picker.activity)) {
				BackupUtils.showAlertDialogStrings(this.picker.activity, this.picker.activity.getString(R.string.error),
						this.picker.activity.getString(R.string.cantChooseDirectoryOnSdLollipop));
			} else {
				// The name is appended to the current path; for example, currentDir
				// /sdcard/Backups with input old gives /sdcard/Backups/old.
				String newDir = this.picker.currentDir.getPath() + File.separator + this.picker.nameInput.getText().toString();
				if (BackupUtils.createDirectory(newDir)) {
					BackupUtils.showToast(this.picker.activity.getResources().getString(R.string.dirCreateSuccess), true, this.picker.activity);
					// Creating a folder counts as choosing it: the activity's SaveDirListener
					// stores it as the app directory.
					this.picker.notifyFileChosen(new File(newDir));
				} else {
					BackupUtils.showToast(this.picker.activity.getResources().getString(R.string.dirCreateFailure), true, this.picker.activity);
				}
			}
		}

	}

}
