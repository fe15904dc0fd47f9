/*
 * Builds one list row per AppLabelItem and routes row interactions to two listener groups. The
 * shared MyContext decides the row form: in backup or rooted mode a checkbox toggles the item's
 * selected flag, otherwise an install button fires an icon event. Several maps link each row's
 * widgets to its item, so click handlers can find the item and its checkbox from the clicked view.
 * Registered listeners receive only the list position captured when the row was built.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.full.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

import unnamed.AppUtils;
import unnamed.EventHandler;
import unnamed.ListenerRegistry;

public class AppLabelItemAdapter extends ArrayAdapter<AppLabelItem> {
	Context context;
	int layoutResourceId;
	int iconWidth = 0;
	int iconHeight = 0;
	ArrayList<AppLabelItem> data = null;
	/**
	 * Entries for an item's earlier views are dropped when its row is rebuilt, so these maps do
	 * not keep growing as rows are rebuilt.
	 */
	HashMap<CheckBox,AppLabelItem> map;
	/**
	 * Keyed by item, so items with equal packages share one checkbox entry, and the most recently
	 * built row replaces the earlier one.
	 */
	HashMap<AppLabelItem,CheckBox> mapReverse;
	HashMap<Button,AppLabelItem> mapButtons;
	HashMap<AppLabelItem,Button> mapButtonsReverse;
	HashMap<TextView,AppLabelItem> mapText;
	HashMap<ImageButton,AppLabelItem> mapPreview;
	private ListenerRegistry<ItemSelectedListener> showRowListenerList = new ListenerRegistry<ItemSelectedListener>();
	private ListenerRegistry<ItemSelectedListener> installRowListenerList = new ListenerRegistry<ItemSelectedListener>();

	public AppLabelItemAdapter(Context context, int layoutResourceId,
			ArrayList<AppLabelItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		map = new HashMap<CheckBox,AppLabelItem>();
		mapReverse = new HashMap<AppLabelItem,CheckBox>();
		mapButtons = new HashMap<Button,AppLabelItem>();
		mapButtonsReverse = new HashMap<AppLabelItem,Button>();
		mapText = new HashMap<TextView,AppLabelItem>();
		mapPreview = new HashMap<ImageButton,AppLabelItem>();
		// Target icon size, compared in getView against each drawable's minimum height.
		Point p = AppUtils.getIconSizePixels(context);
		iconWidth = p.x;
		iconHeight = p.y;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppLabelItem item = data.get(position);
		// A fresh row is inflated on every call and convertView is not reused, so each call
		// creates new widgets and new listeners.
		View row = ((Activity) context).getLayoutInflater()
				.inflate(layoutResourceId, parent, false);
		final AppLabelItemHolder holder = new AppLabelItemHolder();
		holder.imgNice = row.findViewById(R.id.niceImage);
		holder.title = row.findViewById(R.id.chkTitle);
		if(BYMApplication.getMyContext().isBackup() || BYMApplication.getMyContext().isRooted()){
			holder.chkTitle = row.findViewById(R.id.chkTitle2);
			// Removes the first entry mapped to this item, which belongs to an earlier view of the
			// same row, before the new checkbox is registered.
			map.values().remove(item);
			map.put(holder.chkTitle, item);
			mapReverse.put(item, holder.chkTitle);
			holder.chkTitle.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					fireTextSelectedEvent(position);
				}
			});
			// Set before the change listener is attached, so restoring the stored state is not
			// treated as a user change.
			holder.chkTitle.setChecked(item.selected);
			holder.chkTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {
					AppLabelItem item = map.get(v);
					item.selected = isChecked;
					if(BYMApplication.getMyContext().isBackup()){
						BYMApplication.getMyContext().setSelectedAppsChanged(true);
						// After the first change in backup mode, later clicks on this checkbox
						// fire an icon event instead of a text event.
						holder.chkTitle.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								fireIconSelectedEvent(position);
							}
						});
					}
					
				}
			});
			holder.title.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					AppLabelItem item = mapText.get(v);
					CheckBox cb = mapReverse.get(item);
					// Toggling the checkbox also runs its change listener above, which updates the
					// item and the changed flag as well.
					cb.setChecked(!cb.isChecked());
					item.selected = cb.isChecked();	
					if(BYMApplication.getMyContext().isBackup()){
						BYMApplication.getMyContext().setSelectedAppsChanged(true);
						fireIconSelectedEvent(position);
					}
				}
			});
			if(BYMApplication.getMyContext().isBackup()){
				holder.size = row.findViewById(R.id.chkSize);
				if(holder.size != null){
					holder.size.setText("?");
					if(item.codeSize != null && item.codeSize > 0L){
						// Integer division by a million truncates: 25,600,000 bytes shows "25 MB",
						// and anything under 1,000,000 shows "0 MB"; a null or zero size keeps
						// "?".
						int mb = (int) (item.codeSize / 1000000L);
						holder.size.setText(mb + " MB");
					}
				}
			}
		}else{
			// Restore and not rooted
			holder.install = row.findViewById(R.id.installbutton);
			// Unselected items show the update label; selected items keep the layout's own button
			// text.
			if(!item.selected)holder.install.setText(R.string.update);
			mapButtons.values().remove(item);
			mapButtons.put(holder.install, item);
			mapButtonsReverse.put(item, holder.install);
			holder.install.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					fireIconSelectedEvent(position);
				}
			});
		}
		// Registered in both row forms; the checkbox form's title click handler finds its item
		// through this map.
		mapText.values().remove(item);
		mapText.put(holder.title, item);
		if(layoutResourceId == R.layout.backuppreviewtabrow){
			mapPreview.put(holder.img,item);
		}
		row.setTag(holder);
		if (StringUtils.isNotEmpty(item.label)) holder.title.setText(item.label);
		else holder.title.setText(item.pkg);
		holder.imgNice.setImageDrawable(item.icon);
		// When the drawable's natural height differs from the target, the image view is forced to
		// the target width and height, centred vertically.
		if (item.icon.getMinimumHeight() != iconHeight) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth,iconHeight);
			lp.gravity = Gravity.CENTER_VERTICAL;
			holder.imgNice.setLayoutParams(lp);
		}
		return row;
	}
	public void addTextListener(ItemSelectedListener listener){
		showRowListenerList.addListener(listener);
	}
	public void removeTextListener(ItemSelectedListener listener){
		showRowListenerList.removeListener(listener);
	}
	public void addIconListener(ItemSelectedListener listener){
		installRowListenerList.addListener(listener);
	}
	public void removeIconListener(ItemSelectedListener listener){
		installRowListenerList.removeListener(listener);
	}
	/**
	 * Fired from checkbox clicks, until a backup-mode change swaps that click handler for the icon
	 * event.
	 */
	final void fireTextSelectedEvent(final int position) {
		showRowListenerList
				.notifyListeners(new EventHandler<ItemSelectedListener>() {
					@Override
					public void fireEvent(ItemSelectedListener handler) {
						handler.itemSelected(position);
					}
				});
	}
	/**
	 * Fired by install button clicks and by selection changes made in backup mode.
	 */
	final void fireIconSelectedEvent(final int position) {
		installRowListenerList
				.notifyListeners(new EventHandler<ItemSelectedListener>() {
					@Override
					public void fireEvent(ItemSelectedListener handler) {
						handler.itemSelected(position);
					}
				});
	}

	static class AppLabelItemHolder {
		TextView title;
		ImageView imgNice;
		ImageButton img;
		CheckBox chkTitle;
		TextView size;
		Button install;
	}

	public interface ItemSelectedListener{
		public void itemSelected(int position);
	}
}
