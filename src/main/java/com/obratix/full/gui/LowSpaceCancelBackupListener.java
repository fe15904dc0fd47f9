package com.obratix.full.gui;

import android.content.DialogInterface;

/**
 * Cancel button of the low free space warning before a backup: closes the activity.
 */
class LowSpaceCancelBackupListener implements DialogInterface.OnClickListener {
    final FileResultsView resultsView;

    LowSpaceCancelBackupListener(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.resultsView.finish();
    }
}
