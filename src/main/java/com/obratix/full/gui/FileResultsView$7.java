package com.obratix.full.gui;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Posted to report a storage failure. The alert is shown only when the application context has
 * flagged one; otherwise the run does nothing.
 */
class FileResultsView$7 implements Runnable {
    final FileResultsView fileResultsView;

    FileResultsView$7(FileResultsView fileResultsv) {
        super();
        fileResultsView = fileResultsv;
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
