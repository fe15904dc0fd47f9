/*
 * Orders folder titles alphabetically while ignoring letter case, for sorting in
 * FolderPickerDialog. Each compared item is cast to String, so any other type throws
 * ClassCastException and a null title throws NullPointerException.
 */
package com.obratix.full.cloud.drive;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
	
	final FolderPickerDialog picker;
	
	CaseInsensitiveComparator(FolderPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareTitles((String)object1, (String)object2);
	}
	
	public int compareTitles(String title1, String title2) {
		return title1.compareToIgnoreCase(title2);
	}

}
