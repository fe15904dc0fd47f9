/*
 * Shows a yes/no dialog as soon as the activity is created; Yes passes the intent's "directory"
 * extra to BackupUtils.setAppDirectory with the activity's preferences, and both buttons then
 * finish the activity.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obratix.full.R;

import unnamed.BackupUtils;

public class PopUpDialog extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// May be null when the launching intent carries no extras; it is final so the listener
		// below can read it.
		final Bundle extras = getIntent().getExtras();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(getResources().getString(R.string.information));
		alertDialogBuilder.setMessage(R.string.sdCardDetected);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without extras, Yes saves nothing and only closes.
				if (extras != null) {
					SharedPreferences prefs = BackupUtils.getActivityPreferences(PopUpDialog.this);
					BackupUtils.setAppDirectory(prefs, extras.getString("directory"));
				}
				PopUpDialog.this.finish();
			}
		});

		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PopUpDialog.this.finish();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}	
	
}
