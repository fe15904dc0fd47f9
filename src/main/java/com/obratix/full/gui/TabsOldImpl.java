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

    /**
     * Builds two tabs on the activity's TabHost in a fixed order, so index 0 is backup and index 1
     * is restore.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void createTabs(TabActivity ta, Context context) {  
        TabHost tabHost = ta.getTabHost();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab_backup");
        tabSpec.setIndicator(context.getResources().getString(R.string.backup), context.getResources().getDrawable(R.drawable.tab_one));
        Intent backupTab = new Intent(context, BackupView.class);
        // The backup tab's intent carries the extra "backup" set to true; the restore tab's intent
        // carries no extras.
        backupTab.putExtra("backup", true);
        tabSpec.setContent(backupTab);
        tabHost.addTab(tabSpec);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab_restore");
        tabSpec2.setIndicator(context.getResources().getString(R.string.restore), context.getResources().getDrawable(R.drawable.tab_two));
        Intent restoreTab = new Intent(context, RestoreView.class);
        tabSpec2.setContent(restoreTab);
        tabHost.addTab(tabSpec2);
        
        // Selects the first tab added, which is the backup tab.
        tabHost.setCurrentTab(0);
    }
}
