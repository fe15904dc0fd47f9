/*
 * Uploads local backup archives, then app files and app data files, to OneDrive on a background
 * thread behind a cancellable horizontal progress dialog. The constructor shows the dialog, clears
 * the shared stop flag and sets the dialog maximum to the size of the three local lists.
 * doInBackground lists the existing remote backups once and uploads the archives. It then uploads
 * app and data files into apps and appsData folders found or created under the backup folder,
 * publishing one step per file across all loops. UploadCancelListener sets the stop flag that
 * every loop checks, and onPostExecute closes the dialog and reports the result.
 */
package com.obratix.full.cloud.onedrive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import unnamed.BackupUtils;

public class OneDriveUploadTask extends AsyncTask<Void, Long, Boolean> {
	 private Context context;

	
	final ProgressDialog progressDialog;
	 private int totalCount;
	 
	 private List<String> files;
	 private List<String> apps;
	
	 private List<String> appsData;
	 
	 private String workDir;
	 private String appsDir;
	 private String appsDataDir;
	 private Context appContext;
	 /**
	  * Set only when an archive upload throws, or when it fails and no remote file of the same
	  * name exists.
	  */
	 private String errorMessage;
	 	 private OneDriveStorage syncHelper;

	public OneDriveUploadTask(Context context, OneDriveStorage syncHelper ) {
		 appContext = context.getApplicationContext();
	     this.context = context;
	     progressDialog = new ProgressDialog(context);  
	     // totalCount is still zero here; the real maximum is set once the lists are counted.
	     progressDialog.setMax(totalCount); 
	     progressDialog.setMessage(context.getResources().getString(R.string.dropboxUploadingFiles));
	     progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     progressDialog.setProgress(0);
	     progressDialog.setCancelable(false);
	
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
						new UploadCancelListener(this, context ));			
			
			
			// This must happen before the task runs, or a stop left from an earlier cancel would
			// end this upload at its first file.
			BYMApplication.getMyContext().setStop(false);			 
	     progressDialog.show();	
	     
	     workDir = BackupUtils.getWorkingDirectory(context);	 
	     appsDir = BackupUtils.getApplicationsDirectory(context);
	     appsDataDir = BackupUtils.getApplicationsDataDirectory(context);
	     files = BackupUtils.listBackupFiles(context);	   
	     apps = BackupUtils.listAppFiles(context);	   
	     appsData = BackupUtils.listAppDataFiles(context);	   
	     totalCount = files.size();
	     if (apps !=null)
	     totalCount = totalCount + apps.size();	      
	     if (appsData !=null)
	     totalCount = totalCount + appsData.size();
	     progressDialog.setMax(totalCount);	   
	     
	     this.syncHelper = syncHelper;
	     BackupUtils.writeLog("work dir" + workDir);
	     BackupUtils.writeLog("files amnt:" + totalCount);
	
	
	}
	
	 @Override
	    protected Boolean doInBackground(Void... params) {
	    	 errorMessage = null;
	    	 long i=0;
	    	 // Archives already on OneDrive are not overwritten; their failed upload is no error.
	    	 List<JSONObject> remoteFiles = syncHelper.listBackupFiles();
	    	 for (String fileName : files) {
	    		 	    		 	    		 
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					//break out from loop
					break;
				}
				
	    		 BackupUtils.writeLog("file:" + fileName);
	    		 try {	
	    			
	    			
					    String filePath = workDir;
				    	// A separator is added only when missing: a working directory of /a/b and
				    	// file x.zip give /a/b/x.zip, and /a/b/ gives the same path.
				    	if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
				    	filePath = filePath + fileName;
					
				    	if (!syncHelper.uploadFile(filePath, false, context)) {
				    		boolean onOneDrive = false;
				    		if (remoteFiles != null) {
				    			for (JSONObject remoteFile : remoteFiles) {
				    				// The |= keeps scanning every remote entry, and one name equal
				    				// to the local file name is enough; for example a failed
				    				// upload of x.zip with x.zip already listed records no error.
				    				onOneDrive |= fileName.equals(remoteFile.optString("name"));
				    			}
				    		}
				    		if (!onOneDrive) errorMessage = context.getResources().getString(R.string.unknownError);
				    	}
					
					// Progress advances even when the upload returned false, but not when it
					// threw.
					publishProgress(++i);	
				} catch (Exception e1) {	
					BackupUtils.logException(e1);
					 Log.e("BackupYourMobile", e1.getMessage(), e1);
					 // An exception without a message falls back to its toString text.
					 errorMessage = StringUtils.isEmpty(e1.getMessage()) ? e1.toString() : e1.getMessage();
				}
					  	
	    		 
	    	 }
	    	 
	    	 // Looked up once; both folder lookups below create or find their folder under this
	    	 // id.
	    	 String backupFolderId = syncHelper.findBackupFolderId();
	    	 
	    	 if (apps!=null ) {
	    		 // The folder is found or created once per run, before the loop, not once per
	    		 // file.
	    		 String appFolderId =  syncHelper.findOrCreateFolder("apps", backupFolderId);
		    	 for (String appFileName : apps) {
		    		 	 		    		 	    		 	    		 
						// The stop flag is checked before each file in all three loops, so a
						// cancel takes effect within one file; after cancel(true), AsyncTask calls
						// onCancelled instead of onPostExecute.
						if (BYMApplication.getMyContext().isStop()) {
							cancel(true);
							//break out from loop
							break;
						}
						
			    		 BackupUtils.writeLog("app:" + appFileName);
						    String filePath = appsDir;
					    	if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
					    	filePath = filePath + appFileName;
						
					    	syncHelper.uploadFileToFolder(filePath, appFolderId, true, context);
						
						// i carries on from the archive loop, so the last step reaches the dialog
						// maximum only when every file in all three loops has been handled.
						publishProgress(++i);	
						  	
			    		 
			    	 }
		    	 
	    	 }
	    	 
	    	 if (appsData!=null ) {
	    		 String appsDataFolderId =  syncHelper.findOrCreateFolder("appsData", backupFolderId);
		    	 for (String appFileName : appsData) {
		    		 	
						if (BYMApplication.getMyContext().isStop()) {
							cancel(true);
							//break out from loop
							break;
						}
						
			    		 BackupUtils.writeLog("app data:" + appFileName);
			    		
						    String filePath = appsDataDir;					 	   
					    	if (!filePath.endsWith(File.separator)) filePath = filePath + File.separator;
					    	filePath = filePath + appFileName;
						
					    	syncHelper.uploadFileToFolder(filePath, appsDataFolderId, true, context);
						
						publishProgress(++i);	
						  	
			    		 
			    	 }
		    	 
	    	 }
	    	 
			 
	      // errorMessage is set only when a file in the first loop fails; otherwise the result is
	      // true unless an exception escapes.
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
 			// Dismisses only a showing dialog; the cancel listener may already have dismissed it.
 			if (progressDialog != null && progressDialog.isShowing()) {
 				progressDialog.dismiss();
 			}
 		} catch (IllegalArgumentException e) {			
 			// ignore if the dialog can no longer be dismissed
 		}	
    	
    	// A false result always comes with a non-empty errorMessage for the alert.
    	if (result)
    	BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.dropboxUploadSuccess));
    	else BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), errorMessage);
    	
    	
    }
	
}
