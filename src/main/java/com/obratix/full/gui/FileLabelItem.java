/*
 * Pairs a file name with a label: the given prefix, a space, then
 * BackupUtils.parseBackupDate(file).
 */
package com.obratix.full.gui;

import unnamed.BackupUtils;

public class FileLabelItem {
	public String label;
	public String file;

	public FileLabelItem(String file, String labelStarter) {
		this.file = file;
		this.label = labelStarter + " " + BackupUtils.parseBackupDate(file);
	}
}
