/*
 * Orders picker entries case-insensitively, for example backup, Data, music; loadDirectory sorts
 * with it before storage roots are put in front.
 */
package com.obratix.full.advanced;

import java.util.Comparator;

class NameComparator implements Comparator {

	final DirectoryPicker picker;

	NameComparator(DirectoryPicker picker) {
		this.picker = picker;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareNames((String) o1, (String) o2);
	}

	public int compareNames(String name1, String name2) {
		return name1.compareToIgnoreCase(name2);
	}

}
