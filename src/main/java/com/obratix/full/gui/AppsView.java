package com.obratix.full.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obratix.full.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

import unnamed.AppUtils;
import unnamed.AttachmentItem;
import unnamed.BackupUtils;
import unnamed.ByteArrayTokenizer;

/**
 * Picks the apps (or, with the extra apps_data, the apps whose data) to back up from the installed
 * ones, or, in restore mode, lists the apps of the unpacked backup (apps_list_backup: of its apps
 * list). Without root a restore row has an install button that unpacks the app's installer. The
 * choice goes to MyContext when the screen is left.
 */
public class AppsView extends Activity {

	ArrayList<AppLabelItem> items = new ArrayList<AppLabelItem>();
	AppLabelItemAdapter adapter;
	boolean backup;
	boolean data;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_view);
		MyContext myContext = BYMApplication.getMyContext();
		Bundle extras = getIntent().getExtras();
		backup = myContext.isBackup();
		data = extras != null && extras.getBoolean("apps_data");
		prefs = BackupUtils.getActivityPreferences(this);
		if (backup) {
			String[] selected = data ? myContext.getSelectedAppsDataPackages() : myContext.getSelectedAppsPackages();
			List<String> packages = selected == null ? null : Arrays.asList(selected);
			for (Object launcher : AppUtils.getThirdPartyLaunchers(this)) {
				ApplicationInfo info = ((ResolveInfo) launcher).activityInfo.applicationInfo;
				// No selection yet means all apps, as BackupFragment.setFlags reads it.
				AppLabelItem item = new AppLabelItem(info.publicSourceDir, info.packageName, AppUtils.getAppLabel(info, this),
						AppUtils.getAppIcon(info, this), packages == null || packages.contains(info.packageName),
						AppUtils.getFileSize(info.publicSourceDir), null);
				if (!items.contains(item)) {
					items.add(item);
				}
			}
		} else if (extras != null && extras.getBoolean("apps_list_backup")) {
			loadBackup(BackupUtils.getAppsListFilePath(this, false));
		} else {
			loadBackup(data ? BackupUtils.getAppsDataFilePath(this, false) : BackupUtils.getAppsFilePath(this, false));
		}
		// The adapter gives checkboxes on the same condition, install buttons otherwise.
		adapter = new AppLabelItemAdapter(this, backup || myContext.isRooted() ? R.layout.apps_row : R.layout.apps_install_row, items);
		if (!backup) {
			adapter.addIconListener(new AppLabelItemAdapter.ItemSelectedListener() {
				@Override
				public void itemSelected(int position) {
					install(items.get(position));
				}
			});
		}
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		findViewById(R.id.sortName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort(Constans.PREFERENCES_APPS_SORT_KIND_NAME);
			}
		});
		findViewById(R.id.sortInstalled).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sort(Constans.PREFERENCES_APPS_SORT_KIND_INSTALLED);
			}
		});
		sort(null);
	}

	/**
	 * Reads the app records of a backup file; an app not installed here starts selected (its
	 * button reads Install, Update otherwise).
	 */
	private void loadBackup(String path) {
		try {
			ByteArrayTokenizer records = new ByteArrayTokenizer(FileUtils.readFileToByteArray(new File(path)), Constans.END);
			while (records.hasMoreTokens()) {
				AttachmentItem app = new AttachmentItem(this).parseFrom((byte[]) records.nextToken());
				if (!app.hasNoName()) {
					Drawable icon = app.hasThumbnail() ? app.getThumbnailDrawable() : getPackageManager().getDefaultActivityIcon();
					items.add(new AppLabelItem(app.getApkPath(), app.getPackageName(), app.getName(), icon,
							installTime(app.getPackageName()) == 0));
				}
			}
		} catch (IOException e) {
			BackupUtils.logException(e);
		}
	}

	/**
	 * 0 when the package is not installed.
	 */
	final long installTime(String pkg) {
		try {
			return getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	final void install(AppLabelItem item) {
		String dir = BackupUtils.getApplicationsDirectory(this);
		// AppsDao stores an app under its package name, or its directory name without one.
		String path = dir + item.pkg;
		if (!BackupUtils.fileExists(path)) {
			path = dir + AppUtils.getAppDirName(item.file);
		}
		if (BackupUtils.fileExists(path)) {
			new UnzipFileProgress(this, path, item.pkg).execute();
		} else {
			BackupUtils.showAlertDialogResource(this, R.string.warning, R.string.warnAppFileMissing);
		}
	}

	/**
	 * With null, applies the stored order; a sort button stores its kind, and tapping the current
	 * kind again turns the direction round.
	 */
	final void sort(String kind) {
		String kindKey = backup ? Constans.PREFERENCES_APPS_SORT_KIND_BACKUP : Constans.PREFERENCES_APPS_SORT_KIND_RESTORE;
		String directionKey = backup ? Constans.PREFERENCES_APPS_SORT_DIRECTION_BACKUP : Constans.PREFERENCES_APPS_SORT_DIRECTION_RESTORE;
		String current = BackupUtils.getPreferenceString(prefs, kindKey);
		boolean up = !Constans.PREFERENCES_APPS_SORT_DIRECTION_DOWN.equals(BackupUtils.getPreferenceString(prefs, directionKey));
		if (kind == null) {
			kind = current == null ? Constans.PREFERENCES_APPS_SORT_KIND_NAME : current;
		} else {
			up = !kind.equals(current) || !up;
			BackupUtils.setPreferenceString(prefs, kindKey, kind);
			BackupUtils.setPreferenceString(prefs, directionKey, up ? Constans.PREFERENCES_APPS_SORT_DIRECTION_UP : Constans.PREFERENCES_APPS_SORT_DIRECTION_DOWN);
		}
		final boolean byName = Constans.PREFERENCES_APPS_SORT_KIND_NAME.equals(kind);
		Collections.sort(items, new Comparator<AppLabelItem>() {
			@Override
			public int compare(AppLabelItem a, AppLabelItem b) {
				return byName ? String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label))
						: Long.valueOf(installTime(a.pkg)).compareTo(installTime(b.pkg));
			}
		});
		if (!up) {
			Collections.reverse(items);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> packages = new ArrayList<String>();
		for (AppLabelItem item : items) {
			if (item.selected) {
				files.add(item.file);
				packages.add(item.pkg);
			}
		}
		MyContext myContext = BYMApplication.getMyContext();
		if (data) {
			myContext.setSelectedAppsData(files.toArray(new String[files.size()]));
			myContext.setSelectedAppsDataPackages(packages.toArray(new String[packages.size()]));
		} else {
			myContext.setSelectedApps(files.toArray(new String[files.size()]));
			myContext.setSelectedAppsPackages(packages.toArray(new String[packages.size()]));
		}
		// AppsRunnable names the restored apps by these labels.
		myContext.setSelectedAppsLabels(items);
	}
}
