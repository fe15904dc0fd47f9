package com.obratix.full.cloud.orange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obratix.full.R;
import com.obratix.full.gui.FileResultsView;
import com.obratix.full.receiver.NetworkReceiver;
import com.obratix.full.service.BackupSyncService;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Orange cloud screen: link or unlink, upload the local backups the cloud lacks, download the
 * cloud's backups into the working directory, and the auto-upload switch. The cloud is linked
 * while orange_folder_id holds the backup folder's id.
 */
public class OrangeActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button authButton;
	private Button uploadButton;
	private Button downloadButton;
	private CheckBox autoUploadBox;
	private SharedPreferences prefs;
	private CloudSession session;
	private boolean linked;
	private boolean backupMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		backupMode = getIntent().getBooleanExtra("backup", false);
		prefs = BackupUtils.getActivityPreferences(this);
		CloudSession.init(this);
		session = new CloudSession();

		setContentView(R.layout.orange);
		authButton = findViewById(R.id.orangeCloud_auth);
		authButton.setOnClickListener(this);
		uploadButton = findViewById(R.id.orangeCloud_upload);
		uploadButton.setOnClickListener(this);
		downloadButton = findViewById(R.id.orangeCloud_download);
		downloadButton.setOnClickListener(this);
		autoUploadBox = findViewById(R.id.orangeCloudAutoUpload);
		autoUploadBox.setChecked(BackupUtils.isOrangeAutoUpload(prefs));
		autoUploadBox.setOnCheckedChangeListener(this);
		showLinkState(StringUtils.isNotEmpty(BackupUtils.getPreferenceString(prefs, "orange_folder_id")));
	}

	private void showLinkState(boolean linkState) {
		linked = linkState;
		authButton.setText(linked ? R.string.orangeCloudUnLink : R.string.orangeCloudLink);
		uploadButton.setEnabled(linked);
		downloadButton.setEnabled(linked);
		autoUploadBox.setEnabled(linked);
	}

	/**
	 * Unlinking forgets the folder and turns auto-upload off; linking, upload and download run on
	 * a worker thread behind a progress dialog. Linking turns auto-upload on, as the other clouds
	 * do, which in backup mode goes on to the backup itself.
	 */
	@Override
	public void onClick(final View view) {
		if (!NetworkReceiver.isOnline(this)) {
			BackupUtils.showAlertDialogResource(this, R.string.error, R.string.errorsNoNet);
			return;
		}
		if (view == authButton && linked) {
			BackupUtils.removePreference(prefs, "orange_folder_id");
			autoUploadBox.setChecked(false);
			showLinkState(false);
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.pleaseWait), true);
		new Thread(new Runnable() {
			public void run() {
				final boolean done;
				if (view == authButton) done = session.link(OrangeActivity.this);
				else if (view == uploadButton) done = session.syncBackups(OrangeActivity.this);
				else done = session.downloadBackups(OrangeActivity.this);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (!done) {
							BackupUtils.showAlertDialogResource(OrangeActivity.this, R.string.error, R.string.networkError);
						} else if (view == authButton) {
							showLinkState(true);
							autoUploadBox.setChecked(true);
						} else {
							BackupUtils.showAlertDialogResource(OrangeActivity.this, R.string.information,
									view == uploadButton ? R.string.dropboxUploadSuccess : R.string.dropboxDownloadSuccess);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Stores the switch; switched on in backup mode it goes on to the backup, otherwise it flags
	 * a sync and starts it when online.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		BackupUtils.setOrangeAutoUpload(prefs, isChecked);
		if (isChecked && backupMode) {
			Intent intent = new Intent(this, FileResultsView.class);
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		} else if (isChecked) {
			BackupUtils.setBackupSyncNeeded(prefs, true);
			if (NetworkReceiver.isOnline(this)) {
				startService(new Intent(this, BackupSyncService.class));
			}
		}
	}
}
