package com.obratix.full.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The restore list as a screen of its own (the old tab, and the clouds' browse buttons): it holds
 * a RestoreFragment, which reads this activity's extras.
 */
public class RestoreView extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RestoreFragment()).commit();
		}
	}
}
