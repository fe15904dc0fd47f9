package com.obratix.full.gui;

import android.content.DialogInterface;

/**
 * Cancel button of the low free space warning before a backup: closes the activity.
 */
class FileResultsView$2 implements DialogInterface.OnClickListener {
    final FileResultsView resultsView;

    FileResultsView$2(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.resultsView.finish();
    }
}
