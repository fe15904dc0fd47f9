package unnamed;

import java.util.List;

/**
 * Source of calendars (as Contact records) and of their events (as BackupRecord records).
 * closeCursor() closes the open cursor, of calendars or of events.
 */
public interface MessageSource {
    public int getEventCount(String calendarId);

    public boolean moveToFirstEvent(String calendarId);

    public List<String> listCalendarIds();

    public void matchCalendar(Contact calendar);

    public boolean saveEvent(BackupRecord event);

    public BackupRecord getCurrentEvent();

    public void deleteEvents(String calendarId);

    public boolean moveToNextEvent();

    public boolean closeCursor();

    public int getCalendarCount();

    public boolean moveToFirstCalendar();

    public Contact getCurrentCalendar();

    public boolean moveToNextCalendar();

    public void loadCalendarColumns();

    public void loadCalendarIds();

    public boolean keepsExistingEvents();
}
