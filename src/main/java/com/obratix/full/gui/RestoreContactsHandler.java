package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.WindowManager;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Handler for contact-restore progress; each message is keyed by exactly one of "total", "max",
 * "error" or "restored", checked in that order.
 */
class RestoreContactsHandler extends Handler {
	final FileResultsView resultsView;
	final String fileName;

	String previousText = "";
	String text;
	String textRestored;
	
	RestoreContactsHandler(FileResultsView view, String fileName) {
		resultsView = view;
		this.fileName = fileName;
		// Resources are read once the outer view is known
		text = resultsView.getResources().getString(R.string.processedContacts);
		textRestored = resultsView.getResources().getString(R.string.restoredContacts);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.getData().containsKey("total"))
		{
			// The text is only snapshotted while dialog 1 is not yet up, so later "total" messages
			// keep prefixing the same earlier text instead of stacking counts.
			if ((resultsView.restoreContactsDialog == null) || (!resultsView.restoreContactsDialog.isShowing())) {
				if ((resultsView.resultsText.getText() instanceof SpannableString)) {
					this.previousText = resultsView.resultsText.getText().toString();
				} else {
					// This cast throws ClassCastException if the text is any other non-String
					// CharSequence type.
					this.previousText = ((String)resultsView.resultsText.getText());
				}

				try
				{
					if (!resultsView.isFinishing()) {
						resultsView.showDialog(FileResultsView.RESTORE_CONTACTS_DIALOG);
					}
				}
				catch (WindowManager.BadTokenException e) {
					BackupUtils.logException(e);
				}
			}

			// A missing value is impossible here since the key was checked, so getInt never falls
			// back to 0.
			int total = msg.getData().getInt("total");
			resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
		}
		else if (msg.getData().containsKey("max"))
		{
			if ((resultsView.restoreContactsDialog != null) && (resultsView.restoreContactsDialog.isShowing())) {
				resultsView.dismissDialog(FileResultsView.RESTORE_CONTACTS_DIALOG);
			}

			// The summary is shown here only when contacts is the sole type being restored;
			// otherwise a later step is left to show it.
			if ((!resultsView.callLog) && (!resultsView.sms) && (!resultsView.mms) && (!resultsView.bookmarks) && (!resultsView.settings) && (!resultsView.apns) && 
					(!resultsView.words) && (!resultsView.calendar) && (!resultsView.appsData)) {
				resultsView.restoreSummary();
			}

			// The backup file is deleted on both completion and error, so it never outlives one
			// restore attempt.
			BackupUtils.deleteBackupFile(this.fileName, resultsView);
		}
		else if (msg.getData().containsKey("error"))
		{
			if ((resultsView.restoreContactsDialog != null) && (resultsView.restoreContactsDialog.isShowing())) {
				resultsView.dismissDialog(FileResultsView.RESTORE_CONTACTS_DIALOG);
			}

			BackupUtils.deleteBackupFile(this.fileName, resultsView);
		}
		else if (msg.getData().containsKey("restored")) {
			resultsView.contactsCounter = msg.getData().getInt("restored");
			// Unlike "total", this prepends to the current text, so repeated "restored" messages
			// accumulate lines.
			resultsView.resultsText.setText(this.textRestored + " " + resultsView.contactsCounter + "\n" + resultsView.resultsText.getText());
		}
	}
}
