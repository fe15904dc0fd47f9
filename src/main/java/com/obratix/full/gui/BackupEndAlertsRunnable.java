package com.obratix.full.gui;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Shown after a run: a storage alert and a user-abort alert may both appear, since the checks are
 * independent.
 */
class BackupEndAlertsRunnable
implements Runnable {
    final FileResultsView resultsView;

    BackupEndAlertsRunnable(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void run() {
        if (BYMApplication.getMyContext().isStorageError()) {
            BackupUtils.showAlertDialogStrings(this.resultsView, this.resultsView.getResources().getString(R.string.error), this.resultsView.getResources().getString(R.string.errorsStorage));
        }
        if (BYMApplication.getMyContext().isStop()) {
            BackupUtils.showAlertDialogStrings(this.resultsView, this.resultsView.getResources().getString(R.string.error), this.resultsView.getResources().getString(R.string.errorsUserAborted));
        }
    }
}
