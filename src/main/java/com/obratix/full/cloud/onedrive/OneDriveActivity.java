/*
 * Screen for linking a OneDrive account and driving backup upload, download and auto-upload. Each
 * onStart and onResume asks the auth client to initialize with this activity as listener. The
 * answer arrives in onAuthComplete or onAuthError, which build or drop the CloudClient and
 * OneDriveStorage helper and pass the login state to updateUi. updateUi switches the buttons and
 * checkbox, handles the one-time setup notice and starts a background backup count. Browsing and
 * the backup count each run on a new thread, with OneDriveProgressHandler created on the first
 * browse. downloadFiles fetches the newest backups through the storage helper.
 */
package com.obratix.full.cloud.onedrive;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.BackupUtils;
import unnamed.CloudClient;
import unnamed.OneDriveAuthClient;

public class OneDriveActivity extends Activity implements AuthListener{ 
	ProgressDialog progressDialog;	
	Button uploadButton; 
	Button downloadButton; 
	boolean authenticated;
	/**
	 * Read from the launching intent's backup extra; stays false when the intent has no extras.
	 */
	boolean backupMode = false;
	Bundle extras = null;
	private Button authButton;
	private Button browseButton;
	/**
	 * Non-null only while connected; set and cleared by the auth callbacks.
	 */
	private CloudClient connectClient;
	private CheckBox autoUploadBox;
	private SharedPreferences prefs;
	OneDriveAuthClient authClient;
	private BYMApplication app;
	final static int DIALOG_PROGRESS = 0;
	 private String pendingMessage;
	 List<JSONObject> items;
	 /**
	  * Null until the first connected auth result; rebuilt on each later one.
	  */
	 OneDriveStorage syncHelper;

	 public Handler progressHandler;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     prefs = BackupUtils.getActivityPreferences(this);

	     extras = getIntent().getExtras();
	     if (extras != null) {
	     backupMode = extras.getBoolean("backup");
	     } 
	     
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	     
	     app = (BYMApplication) getApplication();
	 	 authClient = new OneDriveAuthClient(app, "YOUR_ONEDRIVE_CLIENT_ID");
	 	 app.setAuthClient(authClient);
	     
	     
	     setContentView(R.layout.onedrive);
	     authButton = findViewById(R.id.onedrive_auth);	
	     
	     // Kept disabled until the first auth result reaches updateUi, which enables it in either
	     // login state.
	     authButton.setEnabled(false);
	     authButton.setOnClickListener(new LoginClickListener(this));

	     uploadButton = findViewById(R.id.onedrive_upload);
	     uploadButton.setOnClickListener(new UploadClickListener(this)); 
	     
	     downloadButton = findViewById(R.id.onedrive_download);
	     downloadButton.setOnClickListener(new BackupClickListener(this)); 
	     browseButton = findViewById(R.id.onedriveBrowse);
	     if (browseButton!=null)
	     browseButton.setVisibility(View.GONE);
	     browseButton.setOnClickListener(new RestoreClickListener(this)); 
	     autoUploadBox = findViewById(R.id.onedriveAutoUpload);	 	 
	 	 SharedPreferences prefs = BackupUtils.getActivityPreferences(this);
	 	 // The checkbox starts from the stored auto-upload preference; the listener handles later
	 	 // changes.
	 	 autoUploadBox.setChecked(BackupUtils.isOneDriveAutoUpload(prefs));
	 	 autoUploadBox.setOnCheckedChangeListener(new AutoBackupToggleListener(this));

	 	
	     	     
	 }
	 
	 
	 /**
	  * Stores the session and a client built from it on the application object, then starts a new
	  * instance of this activity.
	  */
	 void onSessionReady(AuthSession authSession) {

	        assert authSession != null;

	        app.setSession(authSession);

	        app.setConnectClient(new CloudClient(authSession));   

	        Intent startIntent = new Intent(getApplicationContext(), OneDriveActivity.class);
	        startActivity(startIntent);
	    }
	 
	@Override
	public void onAuthComplete(AuthStatus status, AuthSession authSession, Object correlation) {
		if (status == AuthStatus.CONNECTED) {
			 this.authenticated = true;	
			 this.connectClient = new CloudClient(authSession);
			 // The helper is rebuilt on every connected result; when no folder id is stored, the
			 // helper looks one up and saves it asynchronously.
			 syncHelper  = new OneDriveStorage(this, authClient, connectClient);	
			 String folderId = BackupUtils.getPreferenceString(prefs, "onedrive_folder_id");
			 if (StringUtils.isEmpty(folderId)) syncHelper.saveFolderIdAsync();
		} else {
			this.authenticated = false;
			this.connectClient = null;	
		}
		updateUi(this.authenticated);
	}

	@Override
	public void onAuthError(AuthError error, Object correlation) {
		 this.authenticated = false;	
		 updateUi(this.authenticated);
		this.connectClient = null;	
		
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
	    super.onStart();
	
	    // Initialize is repeated in onResume; both calls pass this activity, so the result comes
	    // back through onAuthComplete or onAuthError.
	    this.authClient.initialize(Arrays.asList(OneDriveScopes.SCOPES), this);
    
	}
	 
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {	 
	    super.onSaveInstanceState(outState);

	  }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		 this.authClient.initialize(Arrays.asList(OneDriveScopes.SCOPES), this);
		 // Re-enables the buttons only for a login already known; a new result is handled by
		 // updateUi.
		 if (authenticated)
		 {
			 uploadButton.setEnabled(true);
			 downloadButton.setEnabled(true);		
		 }
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
   
    final void linkAccount()
    {
    	this.authClient.logout(this);
    }
    
    /**
     * On login this enables the controls and starts listing; the first login also shows a setup
     * notice, turns auto-upload on and flags a sync as needed.
     */
    private void updateUi(boolean login)
    {
    	this.authenticated = login;
    	if (login)
    	{
    		authButton.setText(this.getResources().getString(R.string.onedriveUnLink));    		
    		uploadButton.setEnabled(true);
            downloadButton.setEnabled(true); 
        	autoUploadBox.setEnabled(true);
        	final SharedPreferences prefs = BackupUtils.getActivityPreferences(this);        	
        	// The preference flag keeps the setup notice, and switching auto-upload on, to the first
        	// successful login; later logins keep the stored choice.
        	if (!BackupUtils.isPreferenceTrue(prefs, "onedriveConfiguredInfo")) {			
    			BackupUtils.setPreferenceBoolean(prefs, "onedriveConfiguredInfo",true);
    			BackupUtils.showAlertDialogStrings(this, this.getResources().getString(R.string.information), this.getResources().getString(R.string.onedriveAfterSetupInfo) );		
    			autoUploadBox.setChecked(true);	
    			BackupUtils.setBackupSyncNeeded(prefs,true);    	   		
    		}
        	// The backup count runs on every successful login, not only the first.
        	startBackupCount();
      		
		} else
		{
			authButton.setText(this.getResources().getString(R.string.onedriveLink));
			uploadButton.setEnabled(false);
			downloadButton.setEnabled(false);
			autoUploadBox.setEnabled(false);
		}
    
    	// Enabled in both branches, so the link button becomes usable once any auth result has
    	// arrived.
    	authButton.setEnabled(true);
    }

    final void startBrowse() {
    // The browse button is disabled before the load thread starts; the handler is created once and
    // reused by later browses.
    if (this.browseButton!=null) this.browseButton.setEnabled(false);
	if (progressHandler == null) {
		progressHandler = new OneDriveProgressHandler(this);
	}

	Thread t = new Thread(new LoadBackupListRunnable(this));
	t.start();
}
    
	@Override
	protected Dialog onCreateDialog(int id) {	
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:			
			// The dialog is indeterminate, so the reset in onPrepareDialog only clears the value
			// before each showing.
			progressDialog = new ProgressDialog(this);		
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.pleaseWait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;			
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		switch(id) {
		case DIALOG_PROGRESS:						
			// Android calls onCreateDialog before the first onPrepareDialog for this id, so the
			// field is already set here.
			progressDialog.setProgress(0);
			break;
		default:
			break;
		}		
	}
	
	void  showToast(String message)
	{
	 Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	private void  startBackupCount()
	{
		Thread t = new Thread(new SaveBackupCountRunnable(this));
		t.start();
	}


	 final void downloadFiles() {
		try {
			// Sorting newest first makes the three-file limit below keep the most recent backups.
			items = syncHelper.listBackupFiles();
			syncHelper.sortNewestFirst(items);
			 String destFolder = BackupUtils.getWorkingDirectory(this);
			long numOfFiles =0;
			// at most three files, skipping folders
			for (JSONObject file : items) {
				if (numOfFiles > 2) break; 
				try {
					if(!"folder".equals(file.getString("type"))) {
						// The count rises before the download, so a file whose download throws
						// still uses one of the three slots.
						numOfFiles ++;
						syncHelper.downloadFile(file, destFolder, this);						
					}
				} catch (Exception  e) {						
					BackupUtils.logException(e);
				}
			}

		} catch (Throwable t) {
			// Any failure while listing or sorting, errors included, ends the whole download with
			// a network error alert.
			BackupUtils.logThrowable(t);
			BackupUtils.showAlertDialogResource(this, R.string.error, R.string.networkError);

		} 
	}
	 
 
}
