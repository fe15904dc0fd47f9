/*
 * Uploads local backup archives, then app files and app data files, to Dropbox on a background
 * thread while a horizontal progress dialog counts finished items. The constructor shows the
 * dialog, clears the application-wide stop flag and collects the three local lists. doInBackground
 * walks those lists in that order and publishes progress as it goes. onPostExecute closes the
 * dialog and shows a success or error alert. An app entry is skipped when the Dropbox listing
 * under /apps or /appsData already holds it with a nonzero size, and uploading stops once an error
 * message has been recorded. Cancelling relies on the stop flag, which is checked before each
 * item.
 */
package com.obratix.full.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.UploadErrorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.AppEntry;
import unnamed.BackupUtils;
import unnamed.SafFileHelper;

public class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {
	 private Context context;

	
	final ProgressDialog progressDialog;
	 private int totalCount;
	 
	 private List<String> backupFiles;
	 private List<String> appFolders;
	
	 private List<String> appDataFolders;
	 private DbxClientV2 client;
	 private ListFolderResult appsListing;
	 private ListFolderResult appsDataListing;
	 
	 private String workDir;
	 private String appsDir;
	 private String appsDataDir;
	 private Context appContext;
	 /**
	  * Set by the archive loop on a Dropbox failure; a non-empty value blocks all later app
	  * uploads and makes the task report failure.
	  */
	 private String errorMessage;
	 private DropboxManager backupHelper;
	 private	 ArrayList<AppEntry> remoteApps;
	 private	 ArrayList<AppEntry> remoteAppsData;

	public DropboxUploadTask(Context context, DbxClientV2 client, DropboxManager backupHelper ) {
		 appContext = context.getApplicationContext();
	     this.context = context;
	     progressDialog = new ProgressDialog(context);  
	     // totalCount is still zero at this point; the real maximum is set below once the three
	     // lists are counted.
	     progressDialog.setMax(totalCount); 
	     progressDialog.setMessage(context.getResources().getString(R.string.dropboxUploadingFiles));
	     progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     progressDialog.setProgress(0);
	     progressDialog.setCancelable(false);
	
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
						new SyncAbortListener(this, context ));			
			
			
			// Clears the application-wide stop flag before the dialog appears, so a stop left over
			// from an earlier run does not end this one at its first item.
			BYMApplication.getMyContext().setStop(false);			 
	     progressDialog.show();	
	     
	     workDir = BackupUtils.getWorkingDirectory(context);	 
	     appsDir = BackupUtils.getApplicationsDirectory(context);
	     appsDataDir = BackupUtils.getApplicationsDataDirectory(context);
	     backupFiles = BackupUtils.listBackupFiles(context);	   
	     appFolders = BackupUtils.listAppFiles(context);	   
	     appDataFolders = BackupUtils.listAppDataFiles(context);	   
	     // The maximum is the sum of all three lists, and a null app or app-data list adds
	     // nothing; for example 3 archives, 10 app files and 4 data files give a maximum of 17.
	     totalCount = backupFiles.size();
	     if (appFolders!=null)
	     totalCount = totalCount + appFolders.size();	      
	     if (appDataFolders!=null)
	     totalCount = totalCount + appDataFolders.size();
	     progressDialog.setMax(totalCount);	   
	     this.client = client;
	     this.backupHelper = backupHelper;
	     BackupUtils.writeLog("work dir" + workDir);
	     BackupUtils.writeLog("files amnt:" + totalCount);
	
	
	}
	
	 @Override
	    protected Boolean doInBackground(Void... params) {
	    	 errorMessage = null;
	    	 long i=0;
	    	 for (String fileName : backupFiles) {
	    		 
				// Once the stop flag is set it stays set, so after this break the app loops below
				// also stop at their first entry; after cancel(true) AsyncTask calls onCancelled
				// instead of onPostExecute, so no result alert is shown.
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					//break out from loop
					break;
				}
				
	    		 BackupUtils.writeLog("uploadbackup file:" + fileName);
	    		 try {
	    			 File localFile = new File(workDir + fileName);

					 InputStream inputStream;
					 // On Lollipop and later, a working directory given as a storage-access tree
					 // URI is read through SafFileHelper; a plain path is opened directly as a
					 // file.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this.context))) {
					     inputStream = SafFileHelper.getInputStreamInDir(context, workDir, fileName);
					 } else {
						 inputStream = new FileInputStream(localFile);
					 }
				    // Archives go to the Dropbox root under their local file name.
				    String dropboxPath = "/"+ fileName;
				   
					
					client.files().upload(dropboxPath)					   
				       .uploadAndFinish(inputStream);					
					
					// Progress advances only after a successful upload, so a failed archive leaves
					// its step uncounted in the dialog.
					publishProgress(++i);	
				} catch (FileNotFoundException e1) {	
					BackupUtils.logException(e1);
					 Log.e("BackupYourMobile", e1.getMessage(), e1);
				} catch (UploadErrorException e) {
					 // A quota failure records the fixed text insufficient_space; other upload
					 // errors keep the exception message.
					 if (e.errorValue.toString().contains("insufficient_space")) {
						 errorMessage = "insufficient_space";					
					 } else { 
					 errorMessage =e.getMessage();
					 }			      
				  
				} catch (DbxException e) {
				  	e.printStackTrace();
				  	errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
				} catch (IOException e) {				
					e.printStackTrace();
				} 
				  	
	    		 
	    	 }
	    	try {
				appsListing = this.client.files().listFolder("/apps");
				
			} catch (Exception e) {	
				
				BackupUtils.logException(e);
			}
	    	 try {
	    		appsDataListing = this.client.files().listFolder("/appsData");
				
			} catch (Exception e) {	
				
				BackupUtils.logException(e);
			}
	    	 
	    	// A listing that failed above stays null and is still handed to collectFiles.
	    	remoteApps  = backupHelper.collectFiles(appsListing); 
	    	
	    	remoteAppsData   = backupHelper.collectFiles(appsDataListing); 
	    	 
			 for (String appFileName : appFolders) {
				 	boolean isRemoteExists = false;
				 	if (BYMApplication.getMyContext().isStop()){
						cancel(true);
						break;
					}			 

	    		 BackupUtils.writeLog("app:" + appFileName);
	    		 AppEntry appEntry = new AppEntry( appFileName,0);
				 // The size-0 entry serves only as a lookup key; the matching remote entry is
				 // fetched so its real size can be checked, and a remote copy of size 0 does not
				 // count as present.
				 if (remoteApps.contains(appEntry)) {
					 appEntry = remoteApps.get(remoteApps.indexOf( appEntry));
					 isRemoteExists = appEntry.getSize()>0; 
				 }	 
				 // After any recorded error, for example insufficient_space in the archive loop,
				 // no more uploads are tried, yet progress still steps through each remaining
				 // entry.
				 if (!isRemoteExists && StringUtils.isEmpty(this.errorMessage)) {
					 backupHelper. uploadToApps(context,appsDir + appFileName, true);
				 }			 
				 // Unlike the archive loop, every entry advances progress here, whether it was
				 // uploaded or skipped.
				 publishProgress(++i);	
	    		 
	    	 }
	    	 
	    	 for (String appFileName : appDataFolders) {
	    		 boolean isRemoteExists = false;
			 	if (BYMApplication.getMyContext().isStop()){
					cancel(true);
					break;
				}
				 
	    		 BackupUtils.writeLog("app data:" + appFileName);
	    		 AppEntry appDataEntry = new AppEntry( appFileName,0);
				 if (remoteAppsData.contains(appDataEntry)) {
					 appDataEntry = remoteAppsData.get(remoteAppsData.indexOf(appDataEntry));
					 isRemoteExists = appDataEntry.getSize()>0; 
				 }
				 if (!isRemoteExists && StringUtils.isEmpty(this.errorMessage)) {
					 backupHelper. uploadToAppsData(context,appsDataDir + appFileName, true);
				 }			 
				 publishProgress(++i);	
	    		 
	    	 }
			 
	      // Success means no error message was recorded; file-not-found and I/O exceptions do
	      // not set one.
	      return StringUtils.isEmpty(this.errorMessage);
	    }
	 
	    @Override
	    protected void onProgressUpdate(Long... values) {
	    	if (progressDialog!=null)
	    	progressDialog.setProgress(values[0].intValue());
	        
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean result) {           
	        showResult(result);
	    }
	    
	    protected void showResult(Boolean result) {   
	    	
    	try {
 			// The dialog is closed before the alert is shown; the isShowing check avoids
 			// dismissing a dialog that is not on screen.
 			if (progressDialog != null && progressDialog.isShowing()) {
 				progressDialog.dismiss();
 			}
 		} catch (IllegalArgumentException e) {			
 			// ignore if the dialog can no longer be dismissed
 		}	
    	
    	// A false result always comes with a non-empty errorMessage, because the result is false
    	// only in that case.
    	if (result)
    	BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.dropboxUploadSuccess));
    	else BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), errorMessage);
    	
    	
    }
	
}
