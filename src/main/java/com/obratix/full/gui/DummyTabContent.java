/*
 * Gives every tab a fresh empty View made from the stored Context, whatever its tag, so tabs carry
 * no content.
 */
package com.obratix.full.gui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {

	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}

}
