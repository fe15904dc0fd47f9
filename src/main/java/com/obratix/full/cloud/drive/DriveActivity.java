/*
 * Runs the Google Drive backup screen. onCreate restores the saved account and folder id from
 * preferences, builds an OAuth2 credential limited to the DRIVE_FILE scope and a Drive client,
 * wires each button to its listener class, and enables the action buttons only when both account
 * and folder are set. Long Drive calls run on new threads, and their results come back through the
 * Handler fields. When a call throws UserRecoverableAuthIOException, the recovery intent is
 * started with REQUEST_RECOVER_AUTH, and onActivityResult then rebuilds the credential, the client
 * and the DriveBackup helper before starting setup again. The Drive client is static, so every
 * instance and every worker task shares the most recently built one.
 */
package com.obratix.full.cloud.drive;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obratix.full.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import unnamed.SafFileHelper;
import unnamed.BackupUtils;

public class DriveActivity extends Activity {

	/**
	 * These request codes are passed to startActivityForResult. onActivityResult switches on them
	 * to tell account picking, auth recovery and folder choice apart.
	 */
	public static final int REQUEST_ACCOUNT_PICKER = 1;
	public static final int REQUEST_RECOVER_AUTH   = 2;
	static final int REQUEST_CHOOSE_FOLDER = 3;
    /**
     * findFolderId returns this string instead of an id when it has started authorization
     * recovery. Callers can use it to tell that case apart from a folder that was not found, which
     * returns null.
     */
    static final String AUTHORIZATION_REQUEST_TAG = "REQUEST_AUTHORIZATION";
	/**
	 * True when the launching intent carries the extra "backup" set to true. It stays false when
	 * the intent has no extras at all.
	 */
	boolean backupMode = false;
	Bundle extras = null;
	GoogleAccountCredential credential;
    /**
     * The client is static, so it outlives this activity instance. createFolder sets it to null
     * after an IOException, and from then on the list and start methods return early until a new
     * client is built.
     */
    static Drive driveService;
    SharedPreferences prefs;
    DriveBackup helper;
    String folderId;
    String accountName;

    /**
     * Static Uri of the image file named by capturePhoto.
     */
    static Uri photoUri;
 
    /**
     * MAIN UI ELEMENTS
     */
    Button authButton;
	Button uploadButton;
	Button downloadButton;
	Button browseButton;
	CheckBox autoUploadCheck;
	Button dirChooseButton;
	/**
	 * Created once in onCreate. CreateFolderTask passes it to BackupUtils.sendIntProgress.
	 */
	public Handler handler;
	/**
	 * Replaced by each call to startDownload or startBrowse, so it always holds the handler of the
	 * operation started most recently.
	 */
	Handler taskHandler;
	ProgressDialog backupDialog;
	/**
	 * ProgressMessageHandler passes these three lists to the DriveDownloadTask it starts.
	 */
	List<File> backupFiles;
	List<File> appFiles;
	List<File> appDataFiles;



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
        if (extras!=null)
        	this.backupMode = extras.getBoolean("backup");
        // Turns off persistent HTTP connections for HttpURLConnection across the whole process,
        // not only for this screen.
        System.setProperty("http.keepAlive", "false");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.drive);
		this.helper = new DriveBackup(this);
        this.prefs = BackupUtils.getActivityPreferences(this);
		this.accountName = BackupUtils.getDriveAccount(prefs);
        // The credential requests only the DRIVE_FILE scope, which limits access to the files this
        // app created or opened.
        credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccountName(accountName);
        
        // No client is built when no account is saved. In that case driveService stays null, or
        // keeps a client that an earlier instance stored in the static field.
        if (StringUtils.isNotEmpty(credential.getSelectedAccountName()))
        	driveService = buildDriveService(credential);
		// An existing handler is kept, and a DriveMessageHandler is created only when none is set.
		if (this.handler == null) {
			handler = new DriveMessageHandler(this);
		}
		
		this.authButton = findViewById(R.id.drive_auth);
		authButton.setOnClickListener(new DriveLinkClickListener(this));
	
		uploadButton = findViewById(R.id.drive_upload);
		uploadButton.setOnClickListener(new UploadClickListener(this));
		
		downloadButton = findViewById(R.id.drive_download);
		downloadButton.setOnClickListener(new FreeSpaceClickListener(this));
		
		this.browseButton = findViewById(R.id.driveBrowse);
		this.browseButton.setOnClickListener(new BackupSpaceClickListener(this));
		
		this.autoUploadCheck = findViewById(R.id.driveAutoUpload);
		this.autoUploadCheck.setChecked(BackupUtils.isDriveAutoUpload(prefs));
		this.autoUploadCheck.setOnCheckedChangeListener(new DriveCheckedChangeListener(this));
		
		this.dirChooseButton = findViewById(R.id.driveDirChoose);
		this.dirChooseButton.setOnClickListener(new FolderChooseClickListener(this));
		
		this.prefs = BackupUtils.getActivityPreferences(this);
		this.folderId = BackupUtils.getDriveFolderId(prefs);
		this.accountName = BackupUtils.getDriveAccount(prefs);
		// If either value is missing, setup is incomplete. Only the link button stays usable, so
		// the user can start configuration.
		if (StringUtils.isEmpty(folderId) || StringUtils.isEmpty(accountName)) {
			
	        //If no folder or account is defined disable all the buttons except the link button
	        authButton.setEnabled(true);        
			uploadButton.setEnabled(false);
			downloadButton.setEnabled(false);
			browseButton.setEnabled(false);
			autoUploadCheck.setEnabled(false);
			dirChooseButton.setEnabled(false);
        } else {
        	//config ok, enable all buttons and turn the link button into "remove config"
            authButton.setText(getResources().getString(R.string.driveRemoveConfig));
            authButton.setEnabled(true);        
			uploadButton.setEnabled(true);
			downloadButton.setEnabled(true);
			browseButton.setEnabled(true);
			autoUploadCheck.setEnabled(true);
			dirChooseButton.setEnabled(true);
			// A stored backup count of 0 starts a background recount. A missing preference also
			// counts as 0, because 0 is the default here.
			int driveAmount = BackupUtils.getPreferenceInt(prefs, "google_drives_backups_no", 0);
			if (driveAmount==0)
				startBackupCount();
        }
	}
	
	
	/**
	 * Disables the download button and re-enables it after 3000 ms, then runs DriveSyncRunnable on
	 * a new thread with taskHandler set to a ProgressMessageHandler. new Handler() binds to the
	 * calling thread's looper, so this method must be called on a thread that has one, such as the
	 * UI thread.
	 */
	final void startDownload() {
		if (downloadButton!=null) {
			
			downloadButton.setEnabled(false);
			new Handler().postDelayed(new EnableDownloadDelayTask(this), 3000);
	        
		}
		
		this.taskHandler = new ProgressMessageHandler(this);
		DriveSyncRunnable action = new DriveSyncRunnable(this);
		Thread worker = new Thread(action);
		worker.start();
		
	}
	
	/**
	 * Disables the browse button for 3 seconds and loads the Drive file list on a worker thread,
	 * with results sent to BrowseProgressHandler.
	 */
	final void startBrowse() {
		
		if (browseButton!=null) {
			browseButton.setEnabled(false);
			if (browseButton!=null) {
				browseButton.setEnabled(false);
				new Handler().postDelayed(new DriveUiPoster(this), 3000);
				
			}
		}	
			
		
		// As in startDownload, taskHandler is replaced before the worker thread starts.
		this.taskHandler = new BrowseProgressHandler(this);
		LoadDriveFilesTask action = new LoadDriveFilesTask(this);
		Thread worker = new Thread(action);
		worker.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than the three constants are ignored.
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			// Nothing changes unless the pick succeeded, returned extras and gave a non-null
			// account name. The new name goes into the credential and the helper is rebuilt, but
			// nothing is written to preferences here.
			if (resultCode == RESULT_OK && data != null &&
			data.getExtras() != null) {
				String accountName =
				data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					this.driveService = buildDriveService(credential);
					this.helper = new DriveBackup(this);
				}
			}
			break;
		case REQUEST_RECOVER_AUTH:
			// After recovery succeeds, the account name is read again from preferences rather than
			// from data. The client and helper are rebuilt before setup runs again.
			if (resultCode == RESULT_OK) {
				if (prefs==null)
					prefs = BackupUtils.getActivityPreferences(this);
				this.accountName = BackupUtils.getDriveAccount(prefs);
				credential.setSelectedAccountName(accountName);
				driveService = buildDriveService(credential);
				helper = new DriveBackup(this);
				// Account is selected, start the backup
				startBackup("Backup Your Mobile");
			} else {
				
				// If recovery was refused, the account chooser is offered instead. When no
				// activity can handle the chooser intent, ActivityNotFoundException is logged and
				// an error alert is shown.
				try {
					startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
				} catch (ActivityNotFoundException e) {
					BackupUtils.logException(e);
		        	BackupUtils.showAlertDialogResource(this, R.string.error, R.string.errorGoogleServiceNotUpdated);
				}
			}
			break;
			
		case REQUEST_CHOOSE_FOLDER:
			// This is the same rebuild as after auth recovery, but setup runs only when an account
			// name is actually set.
			if (resultCode == RESULT_OK) {
				if (prefs==null)
					prefs = BackupUtils.getActivityPreferences(this);
				this.accountName = BackupUtils.getDriveAccount(prefs);
				credential.setSelectedAccountName(accountName);
				driveService = buildDriveService(credential);
				helper = new DriveBackup(this);
				if (StringUtils.isNotEmpty(credential.getSelectedAccountName())) {
					// Account is selected, start the backup
					startBackup("Backup Your Mobile");
				}
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Folder id and account are read again because the folder callback can write them to
		// preferences while this screen is paused. This method only enables the three action
		// buttons and never disables them.
		this.prefs = BackupUtils.getActivityPreferences(this);
		this.folderId = BackupUtils.getDriveFolderId(prefs);
		this.accountName = BackupUtils.getDriveAccount(prefs);
		if ((StringUtils.isNotEmpty(folderId)) && (StringUtils.isNotEmpty(accountName))) {
			uploadButton.setEnabled(true);
			downloadButton.setEnabled(true);
			browseButton.setEnabled(true);		
			
		}
		
	}
	
	/**
	 * Returns up to 200 files that are not folders, not trashed and sit directly inside folderId,
	 * sorted by title descending. Only the first result page is read. Returns null when there is
	 * no client or the call fails, and starts auth recovery first when the failure is recoverable.
	 */
	final List<File> listBackupFiles() {
        if (driveService == null) return null;
        FileList tFileList = null;
    	try {
    		Drive.Files.List request = driveService.files().list().setMaxResults(200).setQ("mimeType!='application/vnd.google-apps.folder' and trashed=false and '" + this.folderId + "' in parents").setOrderBy("title desc");
	        tFileList = request.execute();
	    	
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		}  
    	if (tFileList==null)
    		return null;
    	return tFileList.getItems();
       
	}
	
	/**
	 * Works like listBackupFiles but for the "apps" subfolder of folderId. getOrCreateFolder finds
	 * or creates that subfolder first, so this call may write to Drive. A DriveConfigException
	 * shows the damaged-configuration alert and yields null, and no sort order is requested.
	 */
	final List<File> listAppFiles() {
        if (driveService == null) return null;
        FileList tFileList = null;
    	try {
    		String appFolderId = this.helper.getOrCreateFolder("apps", this.folderId);
    		Drive.Files.List request = driveService.files().list().setMaxResults(200).setQ("mimeType!='application/vnd.google-apps.folder' and trashed=false and '" + appFolderId + "' in parents");
	        tFileList = request.execute();
	    	
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		} catch (DriveConfigException e) {
			BackupUtils.showAlertDialogResource(this, R.string.error, R.string.driveConfigDamaged);
			tFileList = null;
			
		}
    	if (tFileList==null)
    		return null;
    	return tFileList.getItems();
       
	}
	
	/**
	 * Same as listAppFiles, but for the "appsData" subfolder.
	 */
	final List<File> listAppDataFiles() {
        if (driveService == null) return null;
        FileList tFileList = null;
    	try {
    		String appDataFolderId = this.helper.getOrCreateFolder("appsData", this.folderId);
    		Drive.Files.List request = driveService.files().list().setMaxResults(200).setQ("mimeType!='application/vnd.google-apps.folder' and trashed=false and '" + appDataFolderId + "' in parents");
	        tFileList = request.execute();
	    	
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		} catch (DriveConfigException e) {
			BackupUtils.showAlertDialogResource(this, R.string.error, R.string.driveConfigDamaged);
			tFileList = null;
		}
    	if (tFileList==null)
    		return null;
    	return tFileList.getItems();
	}
	
	/**
	 * Each of these start methods runs its task on a new thread only when a Drive client exists,
	 * and does nothing otherwise.
	 */
	private void startUploadTask(String folderName) {
        if (driveService != null) {
        	UploadZipTask action = new UploadZipTask(this, folderName);
        	Thread worker = new Thread(action);
        	worker.start();
        }
	}
	
	private void startListAllFilesTask(String folderId) {
        if (driveService != null) {
        	ListAllDriveFilesTask action = new ListAllDriveFilesTask(this, folderId);
        	Thread worker = new Thread(action);
        	worker.start();
        }
		
	}

	/**
	 * Runs SetupDriveTask on a new thread without first checking driveService.
	 */
	final void startBackup(String folderName) {
		SetupDriveTask action = new SetupDriveTask(this);
    	Thread worker = new Thread(action);
    	worker.start();		
	}
		
	/**
     * Find the Google Drive folder id given a Google Drive folder name 
     * @param name the Google Drive folder name to find the id for
     * @return the first matching folder id, REQUEST_AUTHORIZATION when authorization is needed, or null
     */
	final String findFolderId(String name) {
        if (driveService == null) return null;
        String result = null;
        
    	try {
    		// escape backslashes and quotes so the name cannot break out of the query string
    		String escapedName = name == null ? null : name.replace("\\", "\\\\").replace("'", "\\'");
    		// For the name a'b\c the query title becomes a\'b\\c. Backslashes are doubled first,
    		// so the backslashes added in front of quotes are not doubled a second time.
    		Drive.Files.List request = driveService.files().list().setMaxResults(200).setQ("title ='" + escapedName + "' and mimeType='application/vnd.google-apps.folder' and trashed=false");
	    	FileList tFileList = null;
    	    if (request == null) 
	    	    return null;
		    tFileList = request.execute(); 
	        if (tFileList != null) {
	    	    // Only the first listed match is kept. If several folders share the name, which
	    	    // one comes first depends on the order the service returns.
	    	    for (File item:tFileList.getItems()) {
	    		    result = item.getId();
	    		    break;
	    	    }
	        }
		    
	    	
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
            // The sentinel is returned instead of null so that callers can wait for recovery
            // rather than treat the folder as absent.
            return AUTHORIZATION_REQUEST_TAG;
		} catch (IOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		} 
    	return result;              
	}
	
   
 
	/**
	 * Creates a Drive folder named title and returns its id. The folder goes under googleFolder
	 * when that id is non-empty, and otherwise no parent is set. Returns null when there is no
	 * client, when auth recovery was started, or on any other IO failure.
	 */
	public String createFolder(String title, String googleFolder) {
		String result = null;
        if (driveService == null) 
        	return null;
        try {
	        File body = new File();
	        body.setTitle(title);
	        body.setMimeType("application/vnd.google-apps.folder");
	        if (StringUtils.isNotEmpty(googleFolder)) {
				List<ParentReference> parents = new LinkedList<ParentReference>();
				ParentReference pr = new ParentReference();
				pr.setId(googleFolder);
				parents.add(pr);
				body.setParents(parents);
	        }
	        File file = driveService.files().insert(body).execute();
			if (file != null) 
				result = file.getId(); 
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            startActivityForResult(e.getIntent(), REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		    // Any other IO failure clears the saved account, replaces the credential with one that
		    // has no account, and nulls the shared client. The user must then link an account
		    // again.
		    BackupUtils.setDriveAccount(prefs, null);
	        credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(DriveScopes.DRIVE_FILE));
	        credential.setSelectedAccountName(null);
	        driveService = null;
		} 
        return result;
	}
 
	private void startPhotoUploadTask() {
		if (driveService != null) {
        	UploadPhotoTask action = new UploadPhotoTask(this);
        	Thread worker = new Thread(action);
        	worker.start();
        }
	}
	
	/**
	 * Builds an image-capture intent whose output file is in the public Pictures directory, named
	 * IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg. The Uri of that file is stored in photoUri.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	final void capturePhoto() {
		String sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = sd + java.io.File.separator;
		// Locale.US keeps the timestamp in ASCII digits whatever the device locale is.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		String date = sf.format(new Date());
		path = path + "IMG_" + date;
		path = path + ".jpg";
		java.io.File imageFile = new java.io.File(path);
		photoUri = Uri.fromFile(imageFile);
		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	}
	
	/**
	 * The system property drive_root_url can override the root URL. Otherwise the library's
	 * default root is used.
	 */
	Drive buildDriveService(GoogleAccountCredential credential) {
		 return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(System.getProperty("drive_root_url", Drive.DEFAULT_ROOT_URL)).build();
	}
	
	
	final void showToast(String message) {
		Toast toast = Toast.makeText(this,message, Toast.LENGTH_LONG);
    	toast.show();
	}

	ProgressDialog restoreDialog;
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs are indeterminate spinners that cannot be cancelled. Each is stored in a
		// field so handlers can check isShowing, and any other id returns null.
		switch (id) {
			case DIALOG_BACKUP:
				backupDialog = new ProgressDialog(this);
				backupDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				backupDialog.setMessage(getString(R.string.pleaseWait));
				backupDialog.setIndeterminate(true);
				backupDialog.setCancelable(false);
				return backupDialog;
			case DIALOG_RESTORE:
				restoreDialog = new ProgressDialog(this);
				restoreDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				restoreDialog.setMessage(getString(R.string.pleaseWait));
				restoreDialog.setIndeterminate(true);
				restoreDialog.setCancelable(false);
				return restoreDialog;
			default:
				return null;
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DIALOG_BACKUP:
				backupDialog.setProgress(0);
				break;
			case DIALOG_RESTORE:
				restoreDialog.setProgress(1);
				break;		
		}
	}
	
	/**
	 * These ids are the ones passed to showDialog and dismissDialog in
	 * ProgressMessageHandler.
	 */
	static final int DIALOG_BACKUP = 0;	
	static final int DIALOG_RESTORE = 1;


	/**
	 * Runs ReportBackupCountTask on a new thread. onCreate calls this when the stored backup count
	 * is zero.
	 */
	final void startBackupCount() {
		ReportBackupCountTask action = new ReportBackupCountTask(this);
    	Thread worker = new Thread(action);
    	worker.start();

	}

    /**
     * Downloads the two most recent backups from Google Drive into the working directory
     */
    final void downloadLatestBackups() {
		// Both downloads go to the working directory. On API 21 or later, a Storage Access
		// Framework tree URI is written through SafFileHelper, and any other path is written by a
		// plain stream copy.
		String workingDir = BackupUtils.getWorkingDirectory(this);
        try {
			FileList fl = this.helper.listBackups();
			if (fl != null && fl.getItems() != null) {
				// After sorting, index 0 is the newest backup and index 1 the next one. With a
				// single backup only the first block runs, and with none neither block runs.
				DriveBackup.sortByDateDesc(fl.getItems());
				if (fl.getItems().size()>0) {
					File f = fl.getItems().get(0);
					InputStream is = this.helper.openDownloadStream(driveService, f);
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP &&
							SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this)))
						SafFileHelper.writeStreamToSaf(this, is, workingDir, f.getTitle());
					else
						BackupUtils.copyStreamToFile(is, workingDir, f.getTitle());
				}
				if (fl.getItems().size()>1) {
					File f = fl.getItems().get(1);
					InputStream is = this.helper.openDownloadStream(driveService, f);
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP &&
							SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this)))
						SafFileHelper.writeStreamToSaf(this, is, workingDir, f.getTitle());
					else
						BackupUtils.copyStreamToFile(is, workingDir, f.getTitle());
				}
			}
    		
		} catch (Throwable e) {
			BackupUtils.logThrowable(e);
			BackupUtils.showAlertDialogResource(this, R.string.error, R.string.networkError);
 		}
    	
    }

}
