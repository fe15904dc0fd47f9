/*
 * Shows a list of Drive folders to choose from and reports the chosen folder's id. The constructor
 * hands this picker to a DriveFetchTask through loadFolders and inflates the folder-name layout.
 * onFoldersLoaded turns a fetched folder list into sorted titles plus a title-to-id map, and shows
 * the chooser if none is on screen. Tapping a title fires its id. The optional "create new" button
 * opens a name dialog whose OK starts CreateFolderTask, which fires the new folder's id. Ids reach
 * listeners registered with addSelectionListener through FolderSelectionForwarder.
 */
package com.obratix.full.cloud.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obratix.full.R;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ListenerRegistry;

public class FolderPickerDialog {

	/**
	 * loadFolders casts this field, so the activity must be a DriveActivity.
	 */
	final Activity activity;
	private boolean createEnabled;
	private String filter;
	private ListenerRegistry<FolderListener> folderListeners = new ListenerRegistry<FolderListener>();
	private ListenerRegistry<FolderSelectListener> selectionListeners = new ListenerRegistry<FolderSelectListener>();
	private final String tag = getClass().getName();
	private static final String PARENT_DIR_NAME = "..";
	private Dialog dialog;
	private DriveBackup helper;
	private View layout;
	EditText nameInput;
	private HashMap<String,File> filesByTitle;
	/**
	 * Maps each folder title to its Drive id. With duplicate titles the folder read last wins, so
	 * every list entry with that title selects the same id.
	 */
	HashMap<String,String> idByTitle;
	/**
	 * Sorted titles shown in the chooser. The index of a tap refers into this array.
	 */
	String[] items;
	/**
	 * The title last passed to loadFolders. It serves as the dialog heading and as the key
	 * CreateFolderTask uses to find the parent id.
	 */
	String title;

	public FolderPickerDialog(Activity activity, DriveBackup helper, String defaultResource) {
		this.activity = activity;
		this.helper = helper;
		this.idByTitle = new HashMap<String,String>();
		loadFolders(defaultResource, null);
		
		LayoutInflater inflater = activity.getLayoutInflater();
		layout = inflater.inflate(R.layout.create_dir, (ViewGroup) activity.findViewById(R.id.layout_root));
		this.nameInput = layout.findViewById(R.id.dirNameId);
		this.filesByTitle = new HashMap<String,File>();
	}
	
	public Dialog createChooserDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(this.title);
		// createEnabled is read only here, so setCreateEnabled must be called before the chooser
		// is built.
		if (createEnabled){
			DialogInterface.OnClickListener newFolderListener = new ShowCreateFolderListener(this);
			builder.setNegativeButton(activity.getResources().getString(R.string.createNew), newFolderListener);
		}
		
		builder.setItems(this.items, new FolderItemClickListener(this));
		// builder.show() both creates and displays the dialog. Keeping the result lets
		// onFoldersLoaded check whether it is on screen.
		this.dialog = builder.show();		
		return this.dialog;
	}
	
	final Dialog createNewFolderDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(R.string.createDirNameTitle);
		// The view inflated in the constructor is reused, so CreateFolderConfirmListener and
		// CreateFolderTask read the typed name through nameInput.
		builder.setView(this.layout);
		builder.setPositiveButton(android.R.string.ok, new CreateFolderConfirmListener(this));
		// A null listener simply closes the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
	
	public void addFolderListener(FolderListener listener){
		folderListeners.addListener(listener);
	}
	
	public void removeFolderListener(FolderListener listener){
		folderListeners.removeListener(listener);
	}
	
	public void setCreateEnabled(boolean enabled){
		createEnabled = enabled;
	}
	
	public void addSelectionListener(FolderSelectListener listener){
		selectionListeners.addListener(listener);
	}
	
	public void removeSelectionListener(FolderSelectListener listener){
		selectionListeners.removeListener(listener);
	}
	
	public void showChooser() {
		createChooserDialog().show();
	}
	
	private void fireFolderEvent(final File resource){
		folderListeners.notifyListeners(new FolderEventForwarder(this));
	}
	
	/**
	 * Package-private so FolderItemClickListener and CreateFolderTask can report an id. The value
	 * passed here is a folder id, not a title.
	 */
	void fireSelectionEvent(final String resource){
		selectionListeners.notifyListeners(new FolderSelectionForwarder(this, resource));
	}
	
	private void loadFolders(String title, String parent){
		this.title = title;
		// The fetch task receives this picker along with the title and parent.
		DriveFetchTask action = new DriveFetchTask(activity, helper, (DriveActivity)activity, title, parent, this);
    	action.execute();

	}

	private File newFile(String filePath){
		return new File();
	}
	
	public void onFoldersLoaded(List<File> list) {
		// idByTitle is replaced on every call. A null list leaves it empty while items keeps its
		// old titles and no dialog is shown.
		this.idByTitle = new HashMap<String,String>();
		if (list!=null) {
			List<String> titles = new ArrayList<String>();
			for (File f:list) {
				titles.add(f.getTitle());
				this.idByTitle.put(f.getTitle(), f.getId());
			}
			// Sorting only affects display order, because ids are found by title, not by position.
			Collections.sort(titles, new CaseInsensitiveComparator(this));
			this.items = titles.toArray(new String[]{});
				
			// The chooser is shown only when none is on screen. A dialog that is already showing
			// keeps its old items.
			if (this.dialog==null || !this.dialog.isShowing()) {
				showChooser();
				return;
			}

			
		}
	}
	
	public void setFilter(String filter){
		// Stores the filter in lower case, and null stays null.
		this.filter = (filter != null) ? filter.toLowerCase() : filter;
	}
	
}
