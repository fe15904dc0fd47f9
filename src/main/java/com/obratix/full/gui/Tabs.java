package com.obratix.full.gui;

import android.app.TabActivity;
import android.content.Context;

/**
 * Builds the tab navigation on a TabActivity.
 */
public abstract class Tabs {

    public abstract void createTabs(TabActivity tabActivity, Context context);
}
