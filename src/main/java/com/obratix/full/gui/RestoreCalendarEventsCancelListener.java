package com.obratix.full.gui;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Cancel handler for the calendar-events restore progress dialog. It raises the shared stop flag
 * first so the worker sees it before the activity goes away, then reports the abort and finishes.
 */
class RestoreCalendarEventsCancelListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;

    RestoreCalendarEventsCancelListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        fileResultsView.restoreCalendarsEventsDialog.dismiss();
        BackupUtils.showAlertDialogStrings(fileResultsView, fileResultsView.getResources().getString(R.string.error), fileResultsView.getResources().getString(R.string.errorsUserAborted));
        fileResultsView.finish();
    }
}
