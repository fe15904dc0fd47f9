/*
 * Creates the named Drive folder on a worker thread and reports its id to the picker's selection
 * listeners. When the activity has a handler, the createFolder call is bracketed by a "total"
 * progress message before it and a "max" message after it. Nothing happens when the picker has no
 * activity.
 */
package com.obratix.full.cloud.drive;

import unnamed.BackupUtils;

class CreateFolderTask implements Runnable {
	
	final CreateFolderConfirmListener confirmListener;
	
	CreateFolderTask(CreateFolderConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public void run() {
		if (this.confirmListener.picker.activity!=null) {
			if (((DriveActivity)this.confirmListener.picker.activity).handler!=null)
				BackupUtils.sendIntProgress(((DriveActivity)this.confirmListener.picker.activity).handler, "total", 1);
			// The parent id is looked up with the picker's title as the key. When no id is mapped
			// to that title, createFolder gets null and the folder is created with no parent set.
			String dirId = ((DriveActivity)this.confirmListener.picker.activity).createFolder(
					confirmListener.picker.nameInput.getText().toString(), 
					confirmListener.picker.idByTitle.get(confirmListener.picker.title));
			if (((DriveActivity)this.confirmListener.picker.activity).handler!=null)
				BackupUtils.sendIntProgress(((DriveActivity)this.confirmListener.picker.activity).handler, "max", 0);
			// dirId is null when createFolder failed or had no Drive client, and that null is
			// still fired to the listeners.
			this.confirmListener.picker.fireSelectionEvent(dirId);
		}

	}

}
