/*
 * On OK in the root warning, checks root with SuShell.isRooted, unchecks the box if the device is
 * not rooted, stores the result as root_access and enables bymCpBox only when rooted.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.SuShell;
import unnamed.BackupUtils;

/**
 * Process choice of granting root access.
 * 
 */
class RootGrantListener implements DialogInterface.OnClickListener {

	final RootAccessListener owner;

	RootGrantListener(RootAccessListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean root = SuShell.isRooted();
		if (!root) {
			// This uncheck re-enters RootAccessListener's else branch, which stores false, so the
			// flag read below is false on an unrooted device.
			owner.activity.rootBox.setChecked(false);
		}

		boolean oldFlag = BackupUtils.isPreferenceTrue(owner.activity.prefs, "root_access");

		// The restart notice appears only when the result differs from the stored flag; for
		// example, stored false and rooted true.
		if (root != oldFlag) {
			BackupUtils.showAlertDialogStrings(owner.activity, owner.activity.getResources().getString(R.string.information),
					owner.activity.getResources().getString(R.string.restartNeeded));
		}
		BackupUtils.setPreferenceBoolean(owner.activity.prefs, "root_access", root);
		owner.activity.bymCpBox.setEnabled(root);
	}
}
