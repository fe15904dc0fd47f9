package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders backup_yyyy-MM-dd-HH-mm-ss names by their date, oldest first; names without a date
 * compare as equal.
 */
public class BackupNameComparator implements Comparator<String> {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    @Override
    public int compare(String name1, String name2) {
        try {
            Date d1 = sdf.parse(name1.substring("backup_".length()));
            Date d2 = sdf.parse(name2.substring("backup_".length()));
            return d1.compareTo(d2);
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            return 0;
        }
    }
}
