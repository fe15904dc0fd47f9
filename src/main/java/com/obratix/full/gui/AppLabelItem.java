/*
 * Holds one app's row data for the list adapter: file, package, label, icon, optional code and
 * data sizes, and a mutable selected flag. Identity rests on the package alone, so hash-keyed
 * lookups treat any two items with the same package as one.
 */
package com.obratix.full.gui;

import android.graphics.drawable.Drawable;

public class AppLabelItem {
	public String file;
	public String pkg;
	public String label;
	/**
	 * Null unless the seven-argument constructor supplied it; the adapter shows a size only when
	 * this is positive.
	 */
	public Long codeSize;
	public Long dataSize;
	public Drawable icon;
	public boolean selected;
	public AppLabelItem(String file, String pkg, String label, Drawable icon, boolean selected){
		this.file = file;
		this.pkg = pkg;
		this.label = label;
		this.icon = icon;
		this.selected = selected;
	}
	public AppLabelItem(String file, String pkg, String label, Drawable icon, boolean selected, Long codeSize, Long dataSize){
		this(file,pkg,label,icon,selected);
		this.codeSize = codeSize;
		this.dataSize = dataSize;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((pkg == null) ? 0 : pkg.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AppLabelItem other = (AppLabelItem) obj;
		if (pkg == null) {
			if (other.pkg != null)
				return false;
		} else if (!pkg.equals(other.pkg))
			return false;
		return true;
	}

}
