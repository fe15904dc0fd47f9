package com.obratix.full.gui;

import android.content.DialogInterface;

/**
 * Dialog button listener that hands the click over to the outer view's action.
 */
class FileResultsView$2 implements DialogInterface.OnClickListener {
    final FileResultsView resultsView;

    FileResultsView$2(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileResultsView.runDialogAction(this.resultsView);
    }
}
