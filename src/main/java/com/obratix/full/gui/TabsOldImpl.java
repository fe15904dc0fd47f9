/*
 * Fills a TabActivity's TabHost with two tabs, backup first and then restore. Each tab gets a
 * string label, a drawable icon and an Intent that launches its activity as the tab content, and
 * the backup tab is selected at the end.
 */
package com.obratix.full.gui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.obratix.full.R;

/**
 * Impl - creates old style tabs navigation
 * @see {@link Tabs}
 */
public class TabsOldImpl extends Tabs {

    @Override
    @SuppressWarnings("deprecation")
    public void createTabs(TabActivity tabActivity, Context context) {  
        TabHost tabHost = tabActivity.getTabHost();
        TabHost.TabSpec backupTabSpec = tabHost.newTabSpec("tab_backup");
        backupTabSpec.setIndicator(context.getResources().getString(R.string.backup), context.getResources().getDrawable(R.drawable.tab_one));
        Intent backupTab = new Intent(context, BackupView.class);
        // Only the backup tab's intent carries the "backup" extra set to true; the restore tab's
        // intent has no extras.
        backupTab.putExtra("backup", true);
        backupTabSpec.setContent(backupTab);
        tabHost.addTab(backupTabSpec);

        TabHost.TabSpec restoreTabSpec = tabHost.newTabSpec("tab_restore");
        restoreTabSpec.setIndicator(context.getResources().getString(R.string.restore), context.getResources().getDrawable(R.drawable.tab_two));
        Intent restoreTab = new Intent(context, RestoreView.class);
        restoreTabSpec.setContent(restoreTab);
        tabHost.addTab(restoreTabSpec);
        
        // Index 0 is the backup tab because it was added first.
        tabHost.setCurrentTab(0);
    }
}
