/*
 * Orders Dropbox entries by the timestamp that follows a backup_ prefix in their names, parsed
 * with the pattern yyyy-MM-dd-HH-mm-ss, so an ascending sort puts older backups first.
 */
package com.obratix.full.cloud.dropbox;

import com.dropbox.core.v2.files.Metadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

class MetadataDateComparator implements Comparator {
	SimpleDateFormat dateFormat;
	final DropboxManager owner;
	MetadataDateComparator(DropboxManager owner) {
		this.owner = owner;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDate((Metadata) lhs, (Metadata) rhs);

	}

	public int compareByDate(Metadata lhs, Metadata rhs) {
		Date ldate = null;
		Date rdate = null;
		try {
			ldate = dateFormat.parse(lhs.getName().substring("backup_".length()));
			rdate = dateFormat.parse(rhs.getName().substring("backup_".length()));
		} catch (ParseException e) {

		}

		// If either name fails to parse, the result is 1 whichever argument failed, so the left
		// entry is treated as greater.
		return ldate != null && rdate != null ? ldate.compareTo(rdate) : 1;
	}

}
