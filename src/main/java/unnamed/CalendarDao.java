package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes calendars and events of the calendar provider. A calendar is kept in a Contact
 * and an event in a BackupRecord, in the fields named after their columns (id is the row id, name
 * and displayName the calendar name and display name); an event's reminders are NamedItems.
 */
public class CalendarDao implements MessageSource {

    private ContentResolver resolver;
    private Context context;
    private boolean overwrite = false;
    private Cursor cursor;

    private int idColumn = -1;
    private int accountNameColumn = -1;
    private int accountTypeColumn = -1;
    private int nameColumn = -1;
    private int displayNameColumn = -1;
    private int ownerColumn = -1;
    private int timeZoneColumn = -1;

    private List<String> calendarIds = new ArrayList<String>();
    /** Calendar id in the backup to the id of the matching calendar on this device. */
    private Map<String, Long> matchedCalendars = new HashMap<String, Long>();

    public CalendarDao(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
    }

    /**
     * @param overwrite Set true to update events that already exist and to empty the first
     *                  calendar before events are restored.
     */
    public CalendarDao(ContentResolver resolver, Context context, boolean overwrite) {
        this(resolver, context);
        this.overwrite = overwrite;
    }

    /**
     * Number of calendars on the device.
     */
    @Override
    public int getCalendarCount() {
        int count = 0;
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return count;
    }

    /**
     * Loads the column indexes of the calendars table.
     */
    @Override
    public void loadCalendarColumns() {
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            if (c != null) {
                idColumn = c.getColumnIndex(CalendarContract.Calendars._ID);
                accountNameColumn = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
                accountTypeColumn = c.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);
                nameColumn = c.getColumnIndex(CalendarContract.Calendars.NAME);
                displayNameColumn = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                ownerColumn = c.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT);
                timeZoneColumn = c.getColumnIndex(CalendarContract.Calendars.CALENDAR_TIME_ZONE);
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    /**
     * Loads the ids of the device calendars, oldest first; the first one is the default calendar.
     */
    @Override
    public void loadCalendarIds() {
        calendarIds = new ArrayList<String>();
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                    null, null, CalendarContract.Calendars._ID + " ASC");
            while (c != null && c.moveToNext()) {
                calendarIds.add(c.getString(0));
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    @Override
    public List<String> listCalendarIds() {
        return calendarIds;
    }

    /**
     * Opens the calendars cursor at its first row.
     */
    @Override
    public boolean moveToFirstCalendar() {
        closeCursor();
        cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null,
                CalendarContract.Calendars._ID + " ASC");
        return cursor != null && cursor.moveToFirst();
    }

    private static String get(Cursor c, int index) {
        return index > -1 ? c.getString(index) : null;
    }

    @Override
    public Contact getCurrentCalendar() {
        if (cursor == null || cursor.isAfterLast()) {
            return null;
        }
        Contact calendar = new Contact();
        calendar.setId(get(cursor, idColumn));
        calendar.setAccountName(get(cursor, accountNameColumn));
        calendar.setAccountType(get(cursor, accountTypeColumn));
        calendar.setName(get(cursor, nameColumn));
        calendar.setDisplayName(get(cursor, displayNameColumn));
        calendar.setOwnerAccount(get(cursor, ownerColumn));
        calendar.setTimeZone(get(cursor, timeZoneColumn));
        return calendar;
    }

    /**
     * Advances the calendars cursor.
     */
    @Override
    public boolean moveToNextCalendar() {
        return cursor != null && cursor.moveToNext();
    }

    /**
     * Closes the open cursor, of calendars or of events.
     */
    @Override
    public boolean closeCursor() {
        BackupUtils.closeCursor(cursor);
        return true;
    }

    /**
     * Finds the device calendar with the same display name and account as the restored one and
     * remembers it for the events of that calendar. A calendar without a match is not created.
     */
    @Override
    public void matchCalendar(Contact calendar) {
        String displayName = StringUtils.isNotEmpty(calendar.getDisplayName()) ? calendar.getDisplayName() : calendar.getName();
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_NAME + " = ?",
                    new String[]{StringUtils.defaultString(displayName), StringUtils.defaultString(calendar.getAccountName())}, null);
            if (c != null && c.moveToFirst()) {
                matchedCalendars.put(calendar.getId(), c.getLong(0));
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    private static final String EVENTS_OF_CALENDAR = CalendarContract.Events.CALENDAR_ID + " = ? AND "
            + CalendarContract.Events.DELETED + " = 0";

    @Override
    public int getEventCount(String calendarId) {
        int count = 0;
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                    EVENTS_OF_CALENDAR, new String[]{calendarId}, null);
            if (c != null) {
                count = c.getCount();
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return count;
    }

    /**
     * Opens the events cursor of one calendar at its first row.
     */
    @Override
    public boolean moveToFirstEvent(String calendarId) {
        closeCursor();
        cursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, EVENTS_OF_CALENDAR,
                new String[]{calendarId}, CalendarContract.Events._ID + " ASC");
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Advances the events cursor.
     */
    @Override
    public boolean moveToNextEvent() {
        return cursor != null && cursor.moveToNext();
    }

    private static String get(Cursor c, String column) {
        return get(c, c.getColumnIndex(column));
    }

    private static Long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 && !c.isNull(index) ? Long.valueOf(c.getLong(index)) : null;
    }

    @Override
    public BackupRecord getCurrentEvent() {
        if (cursor == null || cursor.isAfterLast()) {
            return null;
        }
        BackupRecord event = new BackupRecord();
        event.setCalendarId(get(cursor, CalendarContract.Events.CALENDAR_ID));
        event.setTitle(get(cursor, CalendarContract.Events.TITLE));
        event.setEventDescription(get(cursor, CalendarContract.Events.DESCRIPTION));
        event.setEventLocation(get(cursor, CalendarContract.Events.EVENT_LOCATION));
        Long status = getLong(cursor, CalendarContract.Events.STATUS);
        event.setStatus(status == null ? null : Integer.valueOf(status.intValue()));
        event.setStartTime(getLong(cursor, CalendarContract.Events.DTSTART));
        event.setEndTime(getLong(cursor, CalendarContract.Events.DTEND));
        event.setTimeZone(get(cursor, CalendarContract.Events.EVENT_TIMEZONE));
        event.setDuration(get(cursor, CalendarContract.Events.DURATION));
        event.setAllDay(get(cursor, CalendarContract.Events.ALL_DAY));
        event.setAccessLevel(get(cursor, CalendarContract.Events.ACCESS_LEVEL));
        event.setAvailability(get(cursor, CalendarContract.Events.AVAILABILITY));
        event.setHasAlarm(get(cursor, CalendarContract.Events.HAS_ALARM));
        event.setRrule(get(cursor, CalendarContract.Events.RRULE));
        event.setRdate(get(cursor, CalendarContract.Events.RDATE));
        event.setExrule(get(cursor, CalendarContract.Events.EXRULE));
        event.setExdate(get(cursor, CalendarContract.Events.EXDATE));
        event.setReminders(readReminders(get(cursor, CalendarContract.Events._ID)));
        return event;
    }

    private NamedItem[] readReminders(String eventId) {
        List<NamedItem> reminders = new ArrayList<NamedItem>();
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                    new String[]{CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD},
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{eventId}, null);
            while (c != null && c.moveToNext()) {
                NamedItem reminder = new NamedItem();
                reminder.setMinutes(c.getString(0));
                reminder.setMethod(c.getString(1));
                reminders.add(reminder);
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return reminders.toArray(new NamedItem[reminders.size()]);
    }

    /**
     * Deletes the events of one calendar.
     */
    @Override
    public void deleteEvents(String calendarId) {
        resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[]{calendarId});
    }

    /**
     * True unless overwriting, so that the events restore empties the first calendar only when
     * it overwrites.
     */
    @Override
    public boolean keepsExistingEvents() {
        return !overwrite;
    }

    /**
     * The calendar an event is restored to: the first device calendar when to_default_calendar is
     * set, otherwise the calendar matched by matchCalendar, or null when there is none.
     */
    private Long targetCalendar(BackupRecord event) {
        if (BackupUtils.isPreferenceTrue(BackupUtils.getAppPreferences(context), "to_default_calendar")) {
            return calendarIds.isEmpty() ? null : Long.valueOf(calendarIds.get(0));
        }
        return matchedCalendars.get(event.getCalendarId());
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value != null && StringUtils.isNotEmpty(value.toString())) {
            values.put(column, value.toString());
        }
    }

    /**
     * An event is the same when its calendar, title and start match. A new event is inserted with
     * its reminders; an existing one is updated only when overwriting.
     */
    @Override
    public boolean saveEvent(BackupRecord event) {
        Long calendarId = targetCalendar(event);
        if (calendarId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        put(values, CalendarContract.Events.TITLE, event.getTitle());
        put(values, CalendarContract.Events.DESCRIPTION, event.getEventDescription());
        put(values, CalendarContract.Events.EVENT_LOCATION, event.getEventLocation());
        put(values, CalendarContract.Events.STATUS, event.getStatus());
        put(values, CalendarContract.Events.DTSTART, event.getStartTime());
        put(values, CalendarContract.Events.DTEND, event.getEndTime());
        put(values, CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone());
        put(values, CalendarContract.Events.DURATION, event.getDuration());
        put(values, CalendarContract.Events.ALL_DAY, event.getAllDay());
        put(values, CalendarContract.Events.ACCESS_LEVEL, event.getAccessLevel());
        put(values, CalendarContract.Events.AVAILABILITY, event.getAvailability());
        put(values, CalendarContract.Events.HAS_ALARM, event.getHasAlarm());
        put(values, CalendarContract.Events.RRULE, event.getRrule());
        put(values, CalendarContract.Events.RDATE, event.getRdate());
        put(values, CalendarContract.Events.EXRULE, event.getExrule());
        put(values, CalendarContract.Events.EXDATE, event.getExdate());

        Long existing = null;
        Cursor c = null;
        try {
            c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.TITLE + " = ? AND "
                            + CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.DELETED + " = 0",
                    new String[]{calendarId.toString(), StringUtils.defaultString(event.getTitle()),
                            String.valueOf(event.getStartTime())}, null);
            if (c != null && c.moveToFirst()) {
                existing = c.getLong(0);
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        if (existing != null) {
            if (!overwrite) {
                return false;
            }
            resolver.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + " = ?",
                    new String[]{existing.toString()});
            return true;
        }
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        long eventId = ContentUris.parseId(uri);
        if (event.getReminders() != null) {
            for (NamedItem reminder : event.getReminders()) {
                if (reminder != null) {
                    ContentValues reminderValues = new ContentValues();
                    reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    put(reminderValues, CalendarContract.Reminders.MINUTES, reminder.getMinutes());
                    put(reminderValues, CalendarContract.Reminders.METHOD, reminder.getMethod());
                    resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                }
            }
        }
        return true;
    }
}
