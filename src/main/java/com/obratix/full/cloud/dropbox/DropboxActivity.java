/*
 * Dropbox screen for linking or unlinking an account, with upload, download and browse buttons and
 * an auto-upload toggle. onCreate builds the manager and client, wires each button to its listener
 * and sets the UI from the login state. onResume rebuilds the manager and repeats that check, so a
 * token returned by the OAuth2 flow is saved to preferences and the buttons switch on. The
 * listeners read the package-private fields directly, and file list loads and backup counting run
 * on new threads.
 */
package com.obratix.full.cloud.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;

import com.obratix.full.R;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.List;

import unnamed.BackupUtils;

public class DropboxActivity extends Activity {

	/**
	 * Id for the legacy showDialog mechanism. onCreateDialog builds the spinner once for this id,
	 * and onPrepareDialog resets it each time it is shown.
	 */
	static final int PROGRESS_DIALOG_ID = 0;
	private Button authButton;
	Button uploadButton;
	Button downloadButton;
	Button browseButton;
	private CheckBox autoUploadCheckBox;
	ProgressDialog progressDialog;
    DropboxManager manager;
    /**
     * Only updateLinkState sets this; AuthClickListener reads it to choose between unlinking and
     * authenticating.
     */
    boolean linked;
    DbxClientV2 dbxClient;
    List<Metadata> backupFiles;
    /**
     * Created lazily by startFileListLoad and reused on later loads.
     */
    public Handler updateHandler;
    boolean backupMode = false;
    Bundle extras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Extras are optional; only a true "backup" flag turns backupMode on, so a missing bundle
    	// or key leaves it false.
    	extras = getIntent().getExtras();
    	if (extras != null) {
    		if (extras.getBoolean("backup")) backupMode = true;
    	}
        // Force portrait orientation
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        manager = new DropboxManager(this);

        // Fetched before the layout exists, and fetched again below once a login or a new token is
        // seen.
        dbxClient = manager.getClient();

        setContentView(R.layout.dropbox);
        
        authButton = findViewById(R.id.dropbox_auth);
        authButton.setOnClickListener(new AuthClickListener(this));
        
        uploadButton = findViewById(R.id.dropbox_upload);
        uploadButton.setOnClickListener(new UploadClickListener(this));
        
        downloadButton = findViewById(R.id.dropbox_download);
        downloadButton.setOnClickListener(new DownloadClickListener(this));

		browseButton = findViewById(R.id.dropboxBrowse);
		browseButton.setOnClickListener(new BrowseClickListener(this));

		autoUploadCheckBox = findViewById(R.id.dropboxAutoUpload);
		SharedPreferences prefs = BackupUtils.getActivityPreferences(this);
		autoUploadCheckBox.setChecked(BackupUtils.isDropboxAutoUpload(prefs));
		autoUploadCheckBox.setOnCheckedChangeListener(new DropboxToggleListener(this));

        // Display the proper UI state if logged in or not
        if (manager.isLoggedIn()) {
            updateLinkState(true);
            dbxClient = manager.getClient();
        } else {
        	// A non-null token means the OAuth2 flow started by AuthClickListener has returned. It
        	// is written under "access-token" before the client is requested again.
        	String accessToken = Auth.getOAuth2Token();
        	if (accessToken != null) {
                SharedPreferences prefs1 = BackupUtils.getActivityPreferences(DropboxActivity.this);
                if (prefs1 != null) {
            		prefs1.edit().putString("access-token", accessToken).apply();
            		dbxClient = manager.getClient();
                }
        	}
    		// The screen shows as linked exactly when a token came back.
    		updateLinkState(accessToken != null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh manager is built on each resume, so the login state is read again after
		// returning from the OAuth2 flow or another screen.
		manager = new DropboxManager(this);
		// Display the proper UI state if logged in or not
		if (manager.isLoggedIn()) {
			updateLinkState(true);
			dbxClient = manager.getClient();
		} else {
			String accessToken = Auth.getOAuth2Token();
			if (accessToken != null) {
				SharedPreferences prefs = BackupUtils.getActivityPreferences(DropboxActivity.this);
				if (prefs != null) {
					prefs.edit().putString("access-token", accessToken).apply();
					dbxClient = manager.getClient();
				}
			}
			updateLinkState(accessToken != null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Called by AuthClickListener when already linked. It logs out through the manager, then
	 * disables every action and flips the auth button text.
	 */
	void unlink() {
		manager.logout();
		updateLinkState(false);
	}

	/**
	 * Sets linked and matches the auth button text and the enabled state of upload, download,
	 * browse and auto-upload to it. Every linked call also starts a background backup count,
	 * including the one made on each resume.
	 */
	private void updateLinkState(boolean linkState) {
		linked = linkState;
		if (linked) {
			authButton.setText(getResources().getString(R.string.dropboxUnLink));
			uploadButton.setEnabled(true);
			downloadButton.setEnabled(true);
			browseButton.setEnabled(true);
			autoUploadCheckBox.setEnabled(true);
			SharedPreferences prefs = BackupUtils.getActivityPreferences(DropboxActivity.this);
			// The setup info dialog shows once per link; the flag is stored before the dialog so it is
			// not shown again.
			if (!BackupUtils.isPreferenceTrue(prefs, "dropboxConfiguredInfo")) {
				BackupUtils.setPreferenceBoolean(prefs, "dropboxConfiguredInfo", true);
				BackupUtils.showAlertDialogStrings(DropboxActivity.this, getResources().getString(R.string.information), getResources().getString(R.string.dropboxAfterSetupInfo));
				// A new link switches auto upload on; later opens keep the stored choice.
				autoUploadCheckBox.setChecked(true);
				BackupUtils.setDropboxAutoUpload(prefs, true);
			}
			startBackupCount();
		} else {
			authButton.setText(getResources().getString(R.string.dropboxLink));
			uploadButton.setEnabled(false);
			downloadButton.setEnabled(false);
			browseButton.setEnabled(false);
			autoUploadCheckBox.setEnabled(false);
		}
	}
 
	/**
	 * Started by the browse listeners. It disables the browse button and posts DropboxUiPoster for
	 * 3000 ms later, then runs DropboxLoadTask on a new thread that shares this activity's
	 * handler.
	 */
	void startFileListLoad() {
		if (browseButton != null) {
			browseButton.setEnabled(false);
			new Handler().postDelayed(new DropboxUiPoster(this), 3000);
	    }
		// A Handler built without a looper binds to the calling thread, here the UI thread of the
		// click, so its messages are handled there.
		if (updateHandler == null) updateHandler = new DropboxMessageHandler(this);
		new Thread(new DropboxLoadTask(this)).start();
	}

    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog;
            switch(id) {
            case PROGRESS_DIALOG_ID:
            	progressDialog = new ProgressDialog(DropboxActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the spinner stays until code dismisses it.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;
            default:
                dialog = null;
            }
            return dialog;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case(PROGRESS_DIALOG_ID):
			progressDialog.setProgress(0);
		}
	}

    private void startBackupCount() {
		// Counting runs on its own thread, off the UI thread.
		new Thread(new DropboxBackupCounter(this)).start();
    }

	/**
	 * Lists all entries, sorts them with the manager, then downloads at most the first two into
	 * the working directory under their own names. One entry gives one download and none gives
	 * none. Any failure stops the remaining steps, is logged and shows a network error dialog.
	 */
	void downloadRecentBackups() {
		try {
			backupFiles = manager.listAllEntries();
			manager.sortBackups(backupFiles);
			Metadata downloadMetaData;
			String workingDir = BackupUtils.getWorkingDirectory(this);
			if (backupFiles.size() > 0) {
				downloadMetaData = backupFiles.get(0);
				manager.downloadFile(downloadMetaData, workingDir + File.separator + downloadMetaData.getName(), this);
			}
			if (backupFiles.size() > 1) {
				downloadMetaData = backupFiles.get(1);
				manager.downloadFile(downloadMetaData, workingDir + File.separator + downloadMetaData.getName(), this);
			}
		} catch (Throwable e) {
			BackupUtils.logThrowable(e);
			BackupUtils.showAlertDialogResource(DropboxActivity.this, R.string.error, R.string.networkError);
		}
	}

}
