/*
 * Lists the Dropbox root, /apps and /appsData on a background thread behind a spinner dialog, then
 * passes the three entry lists to a DropboxFileDownloadTask. Each listing is tried on its own. A
 * failure in one is logged and leaves only that listing and its entries null, while the others
 * still load. onPostExecute dismisses the spinner and starts the download task with whatever was
 * collected.
 */
package com.obratix.full.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obratix.full.R;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.List;

import unnamed.BackupUtils;

public class ListFoldersTask extends AsyncTask<Void, Long, ListFolderResult> {
	 private Context context;
	 private DropboxManager backupHelper;	 
	 private long totalCount;
	 private DbxClientV2 client;
	 private ListFolderResult rootListing;
	 private ListFolderResult appsListing;
	 private ListFolderResult appsDataListing;
	 private List<Metadata> rootEntries;
	 private List<Metadata> appsEntries;
	 private List<Metadata> appsDataEntries;
	 private String workDir;
	 private final ProgressDialog progressDialog;
	 private Context appContext;
	 
    public ListFoldersTask(Context context, DbxClientV2 client, DropboxManager backupHelper ) {
         appContext = context.getApplicationContext();
    	 this.context = context;	        
	     this.client =client;	     
	     this.backupHelper = backupHelper;
	     // The dialog maximum is the smaller of totalCount and the configured backup limit.
	     int maxCount =BackupUtils.getMaxBackupsNumber(context);	         
	     progressDialog = new ProgressDialog(context);  	     
	     if (totalCount > maxCount) progressDialog.setMax(maxCount);
	     else progressDialog.setMax((int)totalCount);
	     progressDialog.setMessage(context.getResources().getString(R.string.dropboxListingFiles));
	     progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	     progressDialog.setProgress(0);
	     progressDialog.setCancelable(false);
	     progressDialog.show();	       
    }
 
    @Override
    protected ListFolderResult doInBackground(Void... params) {   
    	  
    	
    		try {
				// An empty path names the Dropbox root folder.
				rootListing = this.client.files().listFolder("");
				 rootEntries	 =	DropboxManager.getAllEntries(rootListing, client);
			} catch (Exception e) {				
				BackupUtils.logException(e);
			}
   		
    		try {
				appsListing = this.client.files().listFolder("/apps");
				appsEntries	 =	DropboxManager.getAllEntries(appsListing, client);
			} catch (Exception e) {				
				BackupUtils.logException(e);
			}
    		try {
				appsDataListing = this.client.files().listFolder("/appsData");
				appsDataEntries	 =	DropboxManager.getAllEntries(appsDataListing, client);
			} catch (Exception e) {				
				BackupUtils.logException(e);
			}
    	
    	
    	
      
    	 // Returns the root listing, which is null when the root request failed; the entry lists
    	 // reach the download task through the fields instead.
    	 return rootListing;
    }
    
   

	@Override
    protected void onProgressUpdate(Long... values) {
    	progressDialog.setProgress(values[0].intValue());
        
    }
 
    @Override
    protected void onPostExecute(ListFolderResult result) {           
        startDownload(result);
    }
    
    protected void startDownload (ListFolderResult result) {   
    	// Runs on the main thread after doInBackground, so the entry fields written in the
    	// background are ready here; any of them may be null.
    	progressDialog.dismiss();
    	DropboxFileDownloadTask task =new DropboxFileDownloadTask(context, client, rootEntries,
    	appsEntries,
    	 appsDataEntries,
    			  workDir , 
    	     backupHelper);
    	task.execute();    	
    	
    }

	/**
	 * Holds a value only after doInBackground has listed the root successfully.
	 */
	public ListFolderResult getRootListing() {
		return rootListing;
	}
	 

  
}
