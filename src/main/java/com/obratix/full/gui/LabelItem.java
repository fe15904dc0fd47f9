/*
 * Holds one backup-category row: the key selects the icon and actions in the list adapter, the
 * label is the shown text, and the flags drive enabling, checking and preview visibility.
 */
package com.obratix.full.gui;

public class LabelItem {
	public String key;
	public String label;
	public boolean enabled;
	public boolean selected;
	public boolean visible;	
	
	public LabelItem(){	}
	
	public LabelItem(String key, String label, boolean enabled, boolean selected, boolean visible){
		super();
		this.key = key;
		this.label = label;
		this.enabled = enabled;
		this.selected = selected;
		this.visible = visible;
	}
}
