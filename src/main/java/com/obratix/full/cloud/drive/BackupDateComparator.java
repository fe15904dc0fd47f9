/*
 * Orders Drive files by the timestamp in their titles. The timestamp follows a seven-character
 * prefix and uses the pattern year-month-day-hour-minute-second. sortByDateDesc uses this to put
 * the newest backups first. A pair where either title cannot be parsed compares as equal.
 */
package com.obratix.full.cloud.drive;

import com.google.api.services.drive.model.File;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

final class BackupDateComparator implements Comparator {
    /**
     * SimpleDateFormat keeps parse state, so one comparator instance must not serve two concurrent
     * sorts.
     */
    SimpleDateFormat sdf;

    BackupDateComparator() {
        this.sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    }

    @Override
    public int compare(Object obj, Object obj2) {
        // Both arguments are cast, so the sorted list may hold only Drive File objects.
        return compareTitleDates((File) obj, (File) obj2);
    }

    public int compareTitleDates(File f1, File f2) {
        Date d1 = null;
        Date d2 = null;
        try {
            // Parsing stops after the pattern, so a ".zip" suffix is ignored; a title shorter than
            // 7 characters is treated as unparseable.
            d1 = this.sdf.parse(f1.getTitle().substring(7));
            d2 = this.sdf.parse(f2.getTitle().substring(7));
        } catch (ParseException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        if (d1 == null || d2 == null) {
            return 0;
        }
        return d1.compareTo(d2);
    }
}
