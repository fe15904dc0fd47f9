package com.obratix.full.gui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.obratix.full.R;
import com.obratix.full.advanced.AdvancedPrefsActivity;
import com.obratix.full.cloud.drive.DriveActivity;
import com.obratix.full.cloud.dropbox.DropboxActivity;
import com.obratix.full.cloud.onedrive.OneDriveActivity;
import com.obratix.full.cloud.orange.OrangeActivity;

import unnamed.BackupUtils;
import unnamed.TaskQueueRunner;

/**
 * The launcher: the Backup and Restore tabs in a ViewPager, and the options menu. The tabs are
 * only built once the runtime permissions are answered, since BackupFragment offers the
 * categories by MyContext's permission flags.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Index-aligned with the flags set in storePermissions.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.WRITE_CALL_LOG,
			Manifest.permission.READ_SMS,
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	private static final int REQUEST_PERMISSIONS = 1;
	private static MainActivity _instance = null;
	/**
	 * Runs the backup and restore workers one at a time; enqueue starts its thread.
	 */
	public static TaskQueueRunner runner = new TaskQueueRunner();
	/**
	 * Set by BootReceiver when the app was started at boot.
	 */
	public static boolean boot;
	ViewPagerAdapter adapter;

	public static MainActivity getInstance() {
		return _instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		setContentView(R.layout.main);
		SharedPreferences pref = BackupUtils.getAppPreferences(this);
		int runCounter = pref.getInt(Constans.PREFERENCES_RUN_COUNTER, 0);
		if (savedInstanceState == null) {
			BackupUtils.setPreferenceInt(pref, Constans.PREFERENCES_RUN_COUNTER, runCounter + 1);
			// The first-run page opens on the first start only.
			if (runCounter == 0)
				startActivity(new Intent(this, FirstRunView.class));
		}
		// Below M everything is granted at install; a recreated activity has already asked.
		if (storePermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || savedInstanceState != null) {
			createTabs();
		} else {
			ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_instance = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		storePermissions();
		createTabs();
	}

	/**
	 * Returns true when every permission is granted.
	 */
	private boolean storePermissions() {
		boolean[] granted = new boolean[PERMISSIONS.length];
		boolean all = true;
		for (int i = 0; i < PERMISSIONS.length; i++) {
			granted[i] = ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED;
			all &= granted[i];
		}
		MyContext myContext = BYMApplication.getMyContext();
		myContext.setPermReadContacts(granted[0]);
		myContext.setPermWriteContacts(granted[1]);
		myContext.setPermReadCallLog(granted[2]);
		myContext.setPermWriteCallLog(granted[3]);
		myContext.setPermReadSms(granted[4]);
		myContext.setPermReadCalendar(granted[5]);
		myContext.setPermWriteCalendar(granted[6]);
		myContext.setPermReadFile(granted[7]);
		myContext.setPermWriteFile(granted[8]);
		myContext.setPermReadPhoneState(granted[9]);
		return all;
	}

	private void createTabs() {
		CharSequence[] titles = {getString(R.string.backup), getString(R.string.restore)};
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, 2, this);
		((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_settings:
				startActivity(new Intent(this, PrefsActivity.class));
				return true;
			case R.id.menu_advanced:
				startActivity(new Intent(this, AdvancedPrefsActivity.class));
				return true;
			case R.id.menu_cloud_drive:
				startActivity(new Intent(this, DriveActivity.class));
				return true;
			case R.id.menu_cloud_dropbox:
				startActivity(new Intent(this, DropboxActivity.class));
				return true;
			case R.id.menu_cloud_onedrive:
				startActivity(new Intent(this, OneDriveActivity.class));
				return true;
			case R.id.menu_cloud_orange:
				startActivity(new Intent(this, OrangeActivity.class));
				return true;
			case R.id.menu_help:
				startActivity(new Intent(this, FirstRunView.class).putExtra("help", true));
				return true;
			case R.id.menu_faq:
				startActivity(new Intent(this, FaqView.class));
				return true;
			case R.id.menu_about:
				startActivity(new Intent(this, FirstRunView.class).putExtra("about", true));
				return true;
			case R.id.menu_pp:
				startActivity(new Intent(this, FirstRunView.class).putExtra("pp", true));
				return true;
			case R.id.menu_exit:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
