/*
 * Orders Dropbox entries by a timestamp read from each name after its first seven characters, in
 * year-month-day-hour-minute-second form. The download task sorts with it and then reverses the
 * list.
 */
package com.obratix.full.cloud.dropbox;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

class DateSortComparator implements Comparator {
    final DropboxFileDownloadTask task;
    /**
     * SimpleDateFormat is not thread-safe, so each comparator keeps its own instance.
     */
    SimpleDateFormat dateFormat;

    DateSortComparator(DropboxFileDownloadTask task) {
        this.task = task;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }
    public int compare(Object o1, Object o2) {
        return compareByDate((Metadata)o1, (Metadata)o2);
    }
    public int compareByDate(Metadata e1, Metadata e2) {
        Date d1 = null;
        Date d2 = null;
        // In this ascending order, folders and names that don't parse rank after dated files. The
        // first argument is checked first, so two folders compare as 1.
        if (e1 instanceof FolderMetadata) return 1;
        if (e2 instanceof FolderMetadata) return -1;
        try {
            // Names shorter than seven characters are treated as unparsable.
            d1 = dateFormat.parse(e1.getName().substring(7));
            d2 = dateFormat.parse(e2.getName().substring(7));
        } catch(ParseException | StringIndexOutOfBoundsException ex) {
        }
        if (d1 == null) return 1;
        if (d2 == null) return -1;
        return d1.compareTo(d2);
    }
}
