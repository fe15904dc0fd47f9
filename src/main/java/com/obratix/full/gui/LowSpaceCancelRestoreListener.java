package com.obratix.full.gui;

import android.content.DialogInterface;

/**
 * Cancel button of the low free space warning before a restore: closes the activity; the button
 * index passed in is ignored.
 */
class LowSpaceCancelRestoreListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;
    
    LowSpaceCancelRestoreListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fileResultsView.finish();
    }
}
