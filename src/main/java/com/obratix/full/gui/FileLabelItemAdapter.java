/*
 * Shows file entries as list rows, each with a title and an optional icon button. A row is
 * inflated once and then reused through a holder kept in the view's tag. Each bind attaches new
 * click handlers that carry that row's position. Title clicks and icon clicks go to two separate
 * listener registries, so a caller subscribes to each kind of click on its own. The adapter keeps
 * its own reference to the same backing list it hands to the superclass.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.full.R;

import java.util.ArrayList;

import unnamed.EventHandler;
import unnamed.ListenerRegistry;

public class FileLabelItemAdapter extends ArrayAdapter<FileLabelItem> {
    Context context; 
    int layoutResourceId;    
    ArrayList<FileLabelItem> data;
    /**
     * The three-argument constructor leaves this false, so its rows have the icon hidden.
     */
    boolean iconVisible;
    private ListenerRegistry<ItemSelectedListener> showRowListenerList = new ListenerRegistry<ItemSelectedListener>();
    private ListenerRegistry<ItemSelectedListener> deleteRowListenerList = new ListenerRegistry<ItemSelectedListener>();
    
    public FileLabelItemAdapter(final Context context, int layoutResourceId, ArrayList<FileLabelItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    public FileLabelItemAdapter(final Context context, int layoutResourceId, ArrayList<FileLabelItem> data, boolean iconVisible) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.iconVisible=iconVisible;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FileLabelItemHolder holder = null;   
        
        if(row == null) { 
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);  
            
            holder = new FileLabelItemHolder();
            holder.imgIcon = row.findViewById(R.id.ibBackupDelete);
            // Visibility is set only when a row is first inflated. A reused row keeps the icon
            // state it was created with.
            if (iconVisible==false)
                holder.imgIcon.setVisibility(View.GONE);
            holder.txtTitle = row.findViewById(R.id.txtTitle);
            
            row.setTag(holder);          
        } else { 
            holder = (FileLabelItemHolder)row.getTag();
        } 
        
        // Listeners are set on every bind so recycled rows report their current position
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireTextSelectedEvent(position);
                
            }
        });
        
        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireIconSelectedEvent(position);                    
            }
        });
        
        // The position must be a valid index into the data list. Only the label is bound; the icon
        // keeps its layout image.
        FileLabelItem item = data.get(position);
        
        holder.txtTitle.setText(item.label);
        
        return row;
    } 
    
    /**
     * Empties the shared list directly, which is the same object the superclass was built on.
     */
    @Override
    public synchronized void clear() {
        this.data.clear();
    }
    
    /**
     * Appends to the shared list in place. An empty argument leaves the list unchanged.
     */
    public void addAll(ArrayList<FileLabelItem> newItems) {
        this.data.addAll(newItems);
    }
    
    public void addTextListener(ItemSelectedListener listener) {
        showRowListenerList.addListener(listener);
    }
    
    public void removeTextListener(ItemSelectedListener listener) {
        showRowListenerList.removeListener(listener);
    }

    public void addIconListener(ItemSelectedListener listener) {
        deleteRowListenerList.addListener(listener);
    }

    public void removeIconListener(ItemSelectedListener listener) {
        deleteRowListenerList.removeListener(listener);
    }
    
    /**
     * The position is the one captured when the row was last bound. For example, a recycled row
     * rebound for item 5 reports 5, not its earlier index.
     */
    final void fireTextSelectedEvent(final int position) {
        showRowListenerList.notifyListeners(new EventHandler<ItemSelectedListener>() {
            @Override
            public void fireEvent(ItemSelectedListener l) {
                l.itemSelected(position);
            }
        });
    }
    
    final void fireIconSelectedEvent(final int position) {
        deleteRowListenerList.notifyListeners(new EventHandler<ItemSelectedListener>() {
            @Override
            public void fireEvent(ItemSelectedListener l) {
                l.itemSelected(position);
            }
        });
    }
    
    /**
     * Caches the two child views so that findViewById runs only when a row is inflated, not on
     * reuse.
     */
    static class FileLabelItemHolder { 
        ImageView imgIcon; 
        TextView txtTitle; 
    } 

    public interface ItemSelectedListener {
        /**
         * The index is the clicked row's position in the adapter's data list.
         */
        void itemSelected(int index);
    }

}
