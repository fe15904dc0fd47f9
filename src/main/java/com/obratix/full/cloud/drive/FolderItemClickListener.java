/*
 * Handles a tap on a chooser entry. which is an index into the picker's sorted titles, and the
 * matching Drive id is fired to the selection listeners.
 */
package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

class FolderItemClickListener implements DialogInterface.OnClickListener {
	
	final FolderPickerDialog picker;
	
	FolderItemClickListener(FolderPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String title = picker.items[which];
		// When two folders share a title, both entries resolve to the id stored last for it.
		picker.fireSelectionEvent(picker.idByTitle.get(title));
	}

}
