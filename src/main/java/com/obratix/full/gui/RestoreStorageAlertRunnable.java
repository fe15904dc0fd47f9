package com.obratix.full.gui;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Posted to report a storage failure. The alert is shown only when the application context has
 * flagged one; otherwise the run does nothing.
 */
class RestoreStorageAlertRunnable implements Runnable {
    final FileResultsView fileResultsView;

    RestoreStorageAlertRunnable(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void run() {
        if (BYMApplication.getMyContext().isStorageError())
            BackupUtils.showAlertDialogStrings(fileResultsView,
                    fileResultsView.getResources().getString(
                            R.string.error), fileResultsView.getResources()
                            .getString(R.string.errorsStorage));
    }
}
