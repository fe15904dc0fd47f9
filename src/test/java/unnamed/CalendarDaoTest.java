package unnamed;

import static org.junit.Assert.assertEquals;

import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.obratix.full.gui.BYMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Calendars and their events backed up into calendars.bkp and calendar.bkp and restored from them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDaoTest extends ProviderCase {

    private long calendar(String name) {
        return insert(Calendars.CONTENT_URI, "account_name", "me@example.com", "account_type", "LOCAL",
                "name", name, "calendar_displayName", name, "calendar_timezone", "UTC");
    }

    @Test
    public void calendarsAndEventsBackupAndRestore() throws Exception {
        long home = calendar("Home");
        long work = calendar("Work");
        long dentist = insert(Events.CONTENT_URI, "calendar_id", home, "title", "Dentist", "dtstart", 1000, "dtend", 2000);
        insert(Reminders.CONTENT_URI, "event_id", dentist, "minutes", 15, "method", 1);
        insert(Events.CONTENT_URI, "calendar_id", work, "title", "Review", "dtstart", 3000, "dtend", 4000);
        String calendarsFile = BackupUtils.getCalendarsFilePath(app, true);
        String eventsFile = BackupUtils.getCalendarFilePath(app, true);
        run(new CalendarsRun(new CalendarDao(resolver, app, false), handler, BackupUtils.openFileOutputStream(calendarsFile), true, app));
        run(new CalendarRun(new CalendarDao(resolver, app, false), handler, BackupUtils.openFileOutputStream(eventsFile), true, app));

        // The phone's accounts bring the calendars back under other ids; the events are gone.
        resolver.delete(Calendars.CONTENT_URI, null, null);
        resolver.delete(Events.CONTENT_URI, null, null);
        resolver.delete(Reminders.CONTENT_URI, null, null);
        work = calendar("Work");
        home = calendar("Home");
        BYMApplication.getMyContext().setEventBackupVersion(1);
        CalendarDao calendarDao = new CalendarDao(resolver, app, false);
        run(new CalendarsRun(calendarDao, handler, open(calendarsFile), false, app));
        run(new CalendarRun(calendarDao, handler, open(eventsFile), false, app));

        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList(home + " Dentist 1000 2000", work + " Review 3000 4000"),
                rows(Events.CONTENT_URI, null, "calendar_id", "title", "dtstart", "dtend"));
        assertEquals(Arrays.asList("15 1"), rows(Reminders.CONTENT_URI, null, "minutes", "method"));
    }

    @Test
    public void eventOfAnUnknownCalendarGoesToTheDefaultCalendarOnlyWhenAsked() throws Exception {
        insert(Events.CONTENT_URI, "calendar_id", calendar("Home"), "title", "Dentist", "dtstart", 1000);
        insert(Events.CONTENT_URI, "calendar_id", calendar("Work"), "title", "Review", "dtstart", 3000);
        String eventsFile = BackupUtils.getCalendarFilePath(app, true);
        run(new CalendarRun(new CalendarDao(resolver, app, false), handler, BackupUtils.openFileOutputStream(eventsFile), true, app));
        resolver.delete(Calendars.CONTENT_URI, null, null);
        resolver.delete(Events.CONTENT_URI, null, null);
        long phone = calendar("Phone");
        BYMApplication.getMyContext().setEventBackupVersion(1);

        run(new CalendarRun(new CalendarDao(resolver, app, false), handler, open(eventsFile), false, app));
        assertEquals(0, rows(Events.CONTENT_URI, null, "_id").size());

        BackupUtils.getAppPreferences(app).edit().putBoolean("to_default_calendar", true).commit();
        run(new CalendarRun(new CalendarDao(resolver, app, false), handler, open(eventsFile), false, app));
        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList(phone + " Dentist", phone + " Review"), rows(Events.CONTENT_URI, null, "calendar_id", "title"));
    }
}
