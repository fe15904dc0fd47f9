/*
 * Builds list rows for backup categories and inflates a fresh row for each position, choosing its
 * icon, title text, checkbox look and listeners from the item's key. Each row's checkbox, title
 * and preview button are recorded in maps, so the listeners can find the item that owns a clicked
 * view. A title click goes through these maps to toggle the checkbox, which then runs the checkbox
 * listener. Checking a row updates its LabelItem in place and may open AppsView, the
 * write-settings screen or a warning dialog. The appsTap flag, set while building the apps row, is
 * read later by the checkbox listener.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.full.R;

import unnamed.BackupUtils;
import unnamed.ContactSources;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelItemAdapter extends ArrayAdapter<LabelItem> {
	Context context;
	int layoutResourceId;

	ArrayList<LabelItem> data = null;
	/**
	 * Maps a row's checkbox to its item for the checked-change listener; mapReverse goes the other
	 * way for title clicks.
	 */
	HashMap<CheckBox, LabelItem> map;
	HashMap<LabelItem, CheckBox> mapReverse;	
	/**
	 * Lookups for title and preview-button clicks; an entry is added for every built row, and the
	 * shown code never removes one.
	 */
	HashMap<TextView, LabelItem> mapText;
	HashMap<ImageButton, LabelItem> mapPreview;
	/**
	 * Icon size for app rows, copied from the settings drawable's minimum size while both values
	 * are still zero.
	 */
	int iconWidth = 0;
	int iconHeight = 0;
	/**
	 * True when the apps row was built outside backup mode, unrooted and enabled; it lets the
	 * checkbox listener open AppsView even on uncheck.
	 */
	boolean appsTap;
	boolean rooted;

	public LabelItemAdapter(Context context, int layoutResourceId, ArrayList<LabelItem> data, boolean rooted)
	{
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.rooted = rooted;
		map = new HashMap<CheckBox, LabelItem>();
		mapReverse = new HashMap<LabelItem, CheckBox>();		
		mapText = new HashMap<TextView, LabelItem>();
		mapPreview = new HashMap<ImageButton, LabelItem>();	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LabelItem item = data.get(position);
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View row = inflater.inflate(layoutResourceId, parent, false);

		LabelItemHolder holder = new LabelItemHolder();
		holder.imgNice = row.findViewById(R.id.niceImage);
		holder.title = row.findViewById(R.id.chkTitle);
		holder.chkTitle = row.findViewById(R.id.chkTitle2);

		// Only the preview layouts supply the chkImage button; in other layouts holder.img stays
		// null, which is why each later use repeats this layout check.
		if ((layoutResourceId == R.layout.backuppreviewtabrow) || (layoutResourceId == R.layout.backuppreviewtabrow_rtl))
		{
			holder.img = row.findViewById(R.id.chkImage);			
		}

		if ("contacts".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.contacts);

		if ("callLog".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.calllog);

		if ("sms".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.sms_mms);

		if ("bookmarks".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.bookmarks);

		if ("apns".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.transfer);

		if ("settings".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.settings);
		
		if ("words".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.words);	
		
		if ("calendar".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.calendar);	
		
		if ("wifi".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.wifi);	
		
		if ("secure".equals(item.key))
			holder.imgNice.setImageResource(R.drawable.secure);	
		
		// App-related keys use the system default app icon, resized to the stored icon size and
		// centered vertically.
		if ("apps_list_backup".equals(item.key)) {
			holder.imgNice.setImageResource(android.R.drawable.sym_def_app_icon);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			holder.imgNice.setLayoutParams(params);
		}

		if ("apps".equals(item.key))
		{
			holder.imgNice.setImageResource(android.R.drawable.sym_def_app_icon);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			holder.imgNice.setLayoutParams(params);
		}

		if ("apps_data".equals(item.key))
		{
			holder.imgNice.setImageResource(android.R.drawable.sym_def_app_icon);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			params.gravity = Gravity.CENTER_VERTICAL;
			holder.imgNice.setLayoutParams(params);
		}

		// Runs after the app rows are sized, so the size is taken once from the settings drawable
		// and is used only by rows built later.
		if (iconWidth == 0 && iconHeight == 0)
		{
			Drawable d = context.getResources().getDrawable( R.drawable.settings);
			iconWidth = d.getMinimumWidth();
			iconHeight = d.getMinimumHeight();
		}

		row.setTag(holder);
		holder.title.setText(item.label);
		
		// On API 23 and up, a disabled contacts, call log or calendar row that lacks read or write
		// permission, or an sms row that lacks read permission, gets the denied prefix; the label
		// goes between that resource prefix and a closing parenthesis.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean noPermission = false;
			if (!item.enabled) {
				if ("contacts".equals(item.key)) {
					if ((!BYMApplication.getMyContext().isPermReadContacts()) || (!BYMApplication.getMyContext().isPermWriteContacts())) {
						noPermission = true;
					}
				} else if ("callLog".equals(item.key)) {
					if ((!BYMApplication.getMyContext().isPermReadCallLog()) || (!BYMApplication.getMyContext().isPermWriteCallLog())) {
						noPermission = true;
					}
				} else if ("calendar".equals(item.key)) {
					if ((!BYMApplication.getMyContext().isPermReadCalendar()) || (!BYMApplication.getMyContext().isPermWriteCalendar())) {
						noPermission = true;
					}
				} else if (("sms".equals(item.key)) && 
						(!BYMApplication.getMyContext().isPermReadSms())) {
					noPermission = true;
				}
			}

			if (noPermission) {
				holder.title.setText(this.context.getResources().getString(R.string.userDenied) + item.label + ")");
			}
		}

		// These checks can overwrite the permission text, and the phone-only check runs last; for
		// example, a disabled sms row on a device with no telephony and no SMS permission ends up
		// showing the phoneOnly text.
		if (!item.enabled) {
			if (!BYMApplication.getMyContext().isRooted()) {
				if (("apns".equals(item.key)) || ("wifi".equals(item.key)) || ("secure".equals(item.key)) || ("apps_data".equals(item.key)))
					holder.title.setText(this.context.getResources().getString(R.string.rootNeeded) + item.label + ")");
			}
			else if (!BYMApplication.getMyContext().isContentProviderOn()) {
				// The content-provider text applies only to apns, and only when the device reports
				// root.
				if ("apns".equals(item.key)) {
					holder.title.setText(this.context.getResources().getString(R.string.cpNeeded) + item.label + ")");
				}
			}

			if (!BYMApplication.getMyContext().isTelephony())
				if (("callLog".equals(item.key)) || ("sms".equals(item.key)))
					holder.title.setText(this.context.getResources().getString(R.string.phoneOnly) + item.label + ")");
		}

		holder.title.setEnabled(item.enabled);
		holder.chkTitle.setEnabled(item.enabled);
		holder.chkTitle.setChecked(item.selected);		

		// In backup mode the app rows' checkbox is forced enabled and visible even if the item is
		// disabled; otherwise it gets the tap-style drawable, gray when the item is disabled.
		if ("apps_list_backup".equals(item.key))
		{
			if (BYMApplication.getMyContext().isBackup())
			{
				holder.chkTitle.setEnabled(true);
				holder.chkTitle.setVisibility(View.VISIBLE);
			}
			else
			{
				if (item.enabled)
				{
					holder.chkTitle.setButtonDrawable(R.drawable.check_box_tap);
				}
				else
				{
					holder.chkTitle.setButtonDrawable(R.drawable.check_box_tap_gray);	
				}
			}
		}

		if ("apps".equals(item.key))
		{
			if (BYMApplication.getMyContext().isBackup())
			{
				holder.chkTitle.setEnabled(true);
				holder.chkTitle.setVisibility(View.VISIBLE);
				// Cleared in backup mode, so unchecking apps does not open AppsView.
				appsTap = false;
			}
			else
			{
				if (!rooted)
				{
					if (item.enabled)
					{
						holder.chkTitle.setButtonDrawable(R.drawable.check_box_tap);	
					}
					else
					{
						holder.chkTitle.setButtonDrawable(R.drawable.check_box_tap_gray);	
					}	
					appsTap = item.enabled;
				}
			}
		}

		if ((layoutResourceId == R.layout.backuppreviewtabrow) || (layoutResourceId == R.layout.backuppreviewtabrow_rtl))
		{			
			if (item.visible) {
				holder.img.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.INVISIBLE);
			}
		}

		// Map label to checkbox
		map.put(holder.chkTitle, item);
		// Keys are view objects, so if an item is built again, the reverse map points at the
		// newest checkbox.
		mapReverse.put(item, holder.chkTitle);
		mapText.put(holder.title, item);
		
		if ((layoutResourceId == R.layout.backuppreviewtabrow) || (layoutResourceId == R.layout.backuppreviewtabrow_rtl)) {
			mapPreview.put(holder.img, item);
		}

		holder.chkTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked from a title click also arrives here, so both paths share this logic.
				LabelItem item = map.get(buttonView);
				item.selected = isChecked;

				if ("contacts".equals(item.key)) {
					// The warning appears only on API levels strictly above 23 and only when
					// checking, not when unchecking.
					if ((item.selected) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)) {
						unnamed.ContactSource contactSources = ContactSources.forContext(context);
						if (contactSources.hasHtcContacts()) {
							BackupUtils.showAlertDialogResource(context, R.string.error, R.string.android7HtcContactsError);
						}
					}
				} else if ("apps".equals(item.key)) {
					// Opens AppsView when checking, or on any change while appsTap is set.
					if (item.selected || appsTap)
					{
						Intent myIntent = new Intent(context, AppsView.class);
						myIntent.putExtra("root_access", rooted);
						context.startActivity(myIntent);
					}
				} else if ("apps_data".equals(item.key)) {
					if (item.selected) {
						Intent myIntent = new Intent(context, AppsView.class);
						myIntent.putExtra("apps_data", true);
						myIntent.putExtra("root_access", rooted);
						context.startActivity(myIntent);
					}
				} else if ("apps_list_backup".equals(item.key)
						&& (!BYMApplication.getMyContext().isBackup())) {
					// Outside backup mode, apps_list_backup opens AppsView on every change,
					// checked or not.
					Intent myIntent = new Intent(context, AppsView.class);
					myIntent.putExtra("apps_list_backup", true);
					context.startActivity(myIntent);
				}

				// Runs apart from the chain above: any change to settings on API 23 and up logs
				// the WRITE_SETTINGS state and, if it is not granted, opens the system screen for
				// this package.
				if ("settings".equals(item.key)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						BackupUtils.writeLog("android.permission.WRITE_SETTINGS: " + Settings.System.canWrite(LabelItemAdapter.this.getContext()));
						if (!Settings.System.canWrite(LabelItemAdapter.this.getContext())) {
							Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
							intent.setData(Uri.parse("package:com.obratix.full"));
							context.startActivity(intent);
						}
					}
				}
			}
		});
		
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LabelItem item = mapText.get(v);
				CheckBox cb = mapReverse.get(item);
				// Toggling fires onCheckedChanged, which already sets item.selected; the next line
				// assigns the same value again.
				cb.setChecked(!cb.isChecked());
				item.selected = cb.isChecked(); 
			}
		});		
		
		if ((layoutResourceId == R.layout.backuppreviewtabrow) || (layoutResourceId == R.layout.backuppreviewtabrow_rtl)) {
			holder.img.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Each key picks a preview page constant; an unrooted apps row opens AppsView
					// instead and leaves webpage null.
					LabelItem item = mapPreview.get(v);
				
					WebViewProgress webpage = null;
					
					if ("contacts".equals(item.key))
						webpage = new WebViewProgress(context, Constans.CONTACTS_PREVIEW);
	
					if ("callLog".equals(item.key))
						webpage = new WebViewProgress(context, Constans.CALLS_PREVIEW);

					if ("sms".equals(item.key))
						webpage = new WebViewProgress(context, Constans.SMS_PREVIEW);

					if ("bookmarks".equals(item.key))
						webpage = new WebViewProgress(context, Constans.BOOKMARKS_PREVIEW);

					if ("apns".equals(item.key))
						webpage = new WebViewProgress(context, Constans.APNS_PREVIEW);

					if ("settings".equals(item.key))
						webpage = new WebViewProgress(context, Constans.SETTINGS_PREVIEW);
					
					if ("words".equals(item.key))
						webpage = new WebViewProgress(context, Constans.WORDS_PREVIEW);

					if ("calendar".equals(item.key))
						webpage = new WebViewProgress(context, Constans.CALENDAR_PREVIEW);
					
					if ("wifi".equals(item.key))
						webpage = new WebViewProgress(context, Constans.WIFI_PREVIEW);

					if ("secure".equals(item.key))
						webpage = new WebViewProgress(context, Constans.SECURE_SETTINGS_PREVIEW);

					if ("apps_list_backup".equals(item.key))
						webpage = new WebViewProgress(context, Constans.APPS_LIST_PREVIEW);

					if ("apps".equals(item.key))
					{
						if (rooted) {
							webpage = new WebViewProgress(context, Constans.APPS_PREVIEW);
						} else {
							Intent myIntent = new Intent(context, AppsView.class);
							myIntent.putExtra("root_access", rooted);
							context.startActivity(myIntent);
						}
					}

					if ("apps_data".equals(item.key))
						webpage = new WebViewProgress(context, Constans.APPS_DATA_PREVIEW);
					
					// Keys with no preview leave webpage null, and the tap does nothing further.
					if (webpage != null)
						webpage.execute();
				}
			});
		}

		return row;
	}

	/**
	 * Returns the list given to the constructor, which holds the selections the listeners changed.
	 */
	public ArrayList<LabelItem> getData() {
		return this.data;
	}

}
