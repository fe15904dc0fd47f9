/*
 * Builds a portrait settings screen whose checkboxes, backup-count spinner and folder button are
 * each set from the shared preferences and then wired to a listener in this package that writes
 * changes back. Those listeners reach back into this activity through its package-visible prefs,
 * rootBox and bymCpBox fields, so prefs must be assigned in onCreate before any listener is
 * attached. checkBusyBox and showDirectoryChooser are the entry points that listeners call to show
 * a dialog or the directory picker.
 */
package com.obratix.full.advanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Advanced preferences
 * 
 */
public class AdvancedPrefsActivity extends Activity {

	private CheckBox overwriteBox;
	private CheckBox defaultCalendarBox;
	private CheckBox ungroupedBox;
	private Spinner backupSpinner;
	private Button dirButton;
	private CheckBox screenOnBox;
	/**
	 * Preferences store that every listener reads and writes through the activity reference.
	 */
	SharedPreferences prefs;
	/**
	 * Package-visible so checkBusyBox and RootGrantListener can uncheck it.
	 */
	CheckBox rootBox;
	/**
	 * Package-visible so RootGrantListener can enable it and BymCpListener can uncheck it.
	 */
	CheckBox bymCpBox;

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.advanced_menu);
		prefs = BackupUtils.getActivityPreferences(this);

		overwriteBox = this.findViewById(R.id.overwriteChk);
		// Each box gets its initial state before its listener is set, so loading stored values
		// does not fire a listener and write them back.
		overwriteBox.setChecked(BackupUtils.isRestoreOverwrite(prefs));
		overwriteBox.setOnCheckedChangeListener(new OverwriteListener(this));

		defaultCalendarBox = this.findViewById(R.id.toDefaultCalendarChk);
		defaultCalendarBox.setChecked(BackupUtils.isPreferenceTrue(prefs, "to_default_calendar"));
		defaultCalendarBox.setOnCheckedChangeListener(new DefaultCalendarListener(this));

		ungroupedBox = this.findViewById(R.id.ungrupedChk);
		ungroupedBox.setChecked(BackupUtils.isPreferenceTrue(prefs, "contacts_ungruped"));
		ungroupedBox.setOnCheckedChangeListener(new UngroupedContactsListener(this));

		dirButton = this.findViewById(R.id.dirChoose);
		dirButton.setOnClickListener(new ChooseDirClickListener(this));

		backupSpinner = this.findViewById(R.id.spinner);
		String maxBackupsStr = BackupUtils.getPreferenceString(prefs, "max_backups_number");
		// A blank stored value falls back to Constans.MAX_BACKUPS as text, and that text is looked
		// up among the backupNumber entries.
		int defPos = BackupUtils.indexOfString((StringUtils.isEmpty(maxBackupsStr) ? Integer.toString(Constans.MAX_BACKUPS) : maxBackupsStr), getResources()
				.getStringArray(R.array.backupNumber));
		// A negative index means the value is not among the entries, and the spinner keeps its
		// default position.
		if (defPos > -1) {
			backupSpinner.setSelection(defPos);
		}
		backupSpinner.setOnItemSelectedListener(new BackupNumberListener(this));

		screenOnBox = this.findViewById(R.id.screenOnChk);
		screenOnBox.setChecked(BackupUtils.isPreferenceTrue(prefs, "screen_on"));
		screenOnBox.setOnCheckedChangeListener(new ScreenOnListener(this));

		// The stored root flag is read once and used twice: to check rootBox and to enable
		// bymCpBox, which stays disabled until root access is on.
		boolean rootAccess = BackupUtils.isPreferenceTrue(prefs, "root_access");
		rootBox = this.findViewById(R.id.rootChk);
		rootBox.setChecked(rootAccess);
		rootBox.setOnCheckedChangeListener(new RootAccessListener(this));

		bymCpBox = this.findViewById(R.id.bymcpChk);
		bymCpBox.setEnabled(rootAccess);
		bymCpBox.setChecked(BackupUtils.isPreferenceTrue(prefs, "bym_cp"));
		bymCpBox.setOnCheckedChangeListener(new BymCpListener(this));
	}

	/**
	 * Returns true when b.a("busybox") returns true. Otherwise it unchecks rootBox, which
	 * re-enters RootAccessListener with false and stores root_access as false. It then shows an
	 * install dialog and returns false, so RootAccessListener stops before its root warning.
	 */
	final boolean checkBusyBox() {

		if (!com.stericson.roottools.b.a("busybox")) {
			rootBox.setChecked(false);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// set title
			alertDialogBuilder.setTitle(getResources().getString(R.string.information));

			// set dialog message
			alertDialogBuilder
					.setMessage(getResources().getString(R.string.advancedBusyBoxInstallInfo))
					.setPositiveButton(getResources().getString(R.string.install), new BusyBoxInstallListener(this))
					.setNegativeButton(getResources().getString(R.string.cancel), new CancelListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Displays directory chooser
	 */
	final void showDirectoryChooser() {
		// The picker starts at the working directory; its constructor falls back to external
		// storage when that path does not exist.
		File fileDir = new File(BackupUtils.getWorkingDirectory(this));
		DirectoryPicker directoryPicker = new DirectoryPicker(this, fileDir);
		directoryPicker.addFileListener(new SaveDirListener(this));
		// Directory-only mode adds the select and create buttons and hides plain files; a selected
		// or created folder reaches SaveDirListener.
		directoryPicker.setDirectoryOnly(true);
		directoryPicker.show();
	}
}
