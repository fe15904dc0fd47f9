package com.obratix.full.advanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.obratix.full.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppPaths;
import unnamed.ListenerRegistry;
import unnamed.StorageVolume;
import unnamed.BackupUtils;

/**
 * Dialog-based directory browser. items holds the display strings for currentDir; each selection
 * rebuilds items and reshows a new dialog.
 */
public class DirectoryPicker {

	private static final String PARENT_DIR = "..";
	private final String className = this.getClass().getName();
	String[] items;
	File currentDir;
	private ListenerRegistry<DirectoryListener> directoryListeners = new ListenerRegistry<>();
	private ListenerRegistry<FileListener> fileListeners = new ListenerRegistry<>();
	private String filterText;
	boolean directoryOnly;
	private View dialogView;
	EditText nameInput;

	final Activity activity;

	/**
	 * @param activity The parent activity.
	 * @param startDir The directory on which the dialog should initially be activated; external storage is used if it does not exist.
	 */
	public DirectoryPicker(Activity activity, File startDir) {
		this.activity = activity;
		// A missing start directory falls back to external storage.
		this.loadDirectory(!startDir.exists() ? Environment.getExternalStorageDirectory() : startDir);

		// The create-directory view is inflated once and reused for every create dialog.
		dialogView = activity.getLayoutInflater().inflate(R.layout.create_dir, activity.findViewById(R.id.layout_root));
		nameInput = dialogView.findViewById(R.id.dirNameId);

	}

	/**
	 * Build, show and return the directory list dialog.
	 * 
	 * @return The dialog.
	 */
	@SuppressWarnings("ConstantConditions")
	public Dialog buildSelectDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(this.currentDir.getPath());

		// Select and create buttons exist only in directory-only mode.
		if (this.directoryOnly) {
			dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.selectDirectory), new SelectDirectoryListener(this));

			dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.createNew), new CreateDirectoryListener(this));
		}

		dialogBuilder.setItems(this.items, new DirectoryItemListener(this));

		// show() already displays the dialog; the picker's show() calls show() again on the returned one.
		return dialogBuilder.show();
	}

	/**
	 * Create the "new directory" dialog
	 * 
	 * @return the dialog
	 */
	final Dialog buildCreateDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(R.string.createDirNameTitle);
		dialogBuilder.setView(dialogView);

		dialogBuilder.setPositiveButton(android.R.string.ok, new CreateDirConfirmListener(this));
		dialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return dialogBuilder.create();
	}

	/**
	 * Adds a {@link DirectoryListener} which will be notified when a user chooses an entry that is not a directory.
	 * 
	 * @param listener The {@link DirectoryListener} to be notified.
	 */
	public void addDirectoryListener(DirectoryListener listener) {
		this.directoryListeners.addListener(listener);
	}

	/**
	 * Removes a {@link DirectoryListener} from the list of those that will be notified.
	 * 
	 * @param listener The {@link DirectoryListener} to be removed.
	 */
	public void removeDirectoryListener(DirectoryListener listener) {
		this.directoryListeners.removeListener(listener);
	}

	/**
	 * Sets whether this dialog is a directory chooser or not.
	 * 
	 * @param directoryOnly True if this is a directory chooser, false otherwise.
	 */
	public void setDirectoryOnly(boolean directoryOnly) {
		this.directoryOnly = directoryOnly;
	}

	/**
	 * Adds a {@link FileListener} which will be notified when a user selects or creates a directory.
	 * 
	 * @param listener The {@link FileListener} to be notified.
	 */
	public void addFileListener(FileListener listener) {
		this.fileListeners.addListener(listener);
	}

	/**
	 * Removes a {@link FileListener} from the list of those that will be notified.
	 * 
	 * @param listener The {@link FileListener} to be removed.
	 */
	public void removeFileListener(FileListener listener) {
		this.fileListeners.removeListener(listener);
	}

	/**
	 * Show file dialog.
	 */
	public void show() {
		Dialog dialog = buildSelectDialog();
		dialog.show();
	}

	void notifyDirectoryChosen(File dir) {
		this.directoryListeners.notifyListeners(new DirectoryChosenEvent(this, dir));
	}

	void notifyFileChosen(File file) {
		this.fileListeners.notifyListeners(new FileChosenEvent(this, file));
	}

	/**
	 * Sort and filter the files for the given directory and add the storage roots.
	 * 
	 * @param dir directory to load
	 */
	final void loadDirectory(File dir) {
		this.currentDir = dir;

		List<String> items = new ArrayList<>();

		if (dir.exists()) {

			// ".." is omitted at the filesystem root, where getParentFile is null.
			if (dir.getParentFile() != null) {
				items.add(PARENT_DIR);
			}

			// list may return null on an I/O error or missing permission; then only ".." remains.
			String[] fileList = dir.list(new DirectoryFilter(this));

			if (fileList != null) {
				for (String file : fileList) {
					items.add(file);
				}
			}

		}
		// Only directory entries are sorted; the storage roots added below go in front afterwards.
		Collections.sort(items, new NameComparator(this));

		// Both loops insert at index 0, so the storage roots end up above their Android data
		// paths, each group in reverse list order.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			ArrayList<String> legacyPaths = AppPaths.getLegacyStoragePaths();
			for (String storageDir : legacyPaths) {

				BackupUtils.writeLog("File dialog dir: " + storageDir);
				if (BackupUtils.hasAndroidDataFolder(storageDir)) {
					items.add(0, BackupUtils.getAndroidDataPath(storageDir));
				}
			}

			for (String storageDir : legacyPaths) {
				items.add(0, storageDir);
			}
		} else {
			ArrayList<StorageVolume> vols = AppPaths.getStorageVolumes();
			for (StorageVolume storage : vols) {
				if (BackupUtils.hasAndroidDataFolder(storage.path)) {
					items.add(0, BackupUtils.getAndroidDataPath(storage.path));
				}
			}

			for (StorageVolume storage : vols) {
				// The " - (description)" suffix is removed again by resolveFile.
				items.add(0, storage.path + " - (" + storage.getDescription() + ")");
			}
		}

		this.items = items.toArray(new String[0]);
	}

	File resolveFile(String name) {
		// "/mnt/sdcard - (SD card)" resolves to "/mnt/sdcard".
		if (name.contains(" - (")) {
			name = name.substring(0, name.indexOf(" - ("));
		}

		// ".." goes to the parent, names starting with "/" are absolute, anything else is relative
		// to currentDir.
		return name.equals(PARENT_DIR) ? this.currentDir.getParentFile() : name.startsWith("/") ? new File(name) : // absolute path
				new File(this.currentDir, name); // relative path
	}

	/**
	 * Sets the filter text, stored in lower case.
	 * 
	 * @param filterText The filter text.
	 */
	public void setFilter(String filterText) {
		// Null is kept as null; other values are stored in lower case.
		this.filterText = filterText != null ? filterText.toLowerCase() : filterText;
	}

}
