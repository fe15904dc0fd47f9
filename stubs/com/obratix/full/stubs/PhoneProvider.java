// Stands in for the phone's content providers (contacts, call log, SMS, MMS, calendar, user
// dictionary, APNs, settings and the app's own provider) under Robolectric, where a query would return null.
// Register it per authority: Robolectric.setupContentProvider(PhoneProvider.class, authority).
package com.obratix.full.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps rows in an in-memory SQLite database, one per instance (so one per authority).
 * <p>
 * URI to table: the authority, then the path segments, alternate table and id, and the last name is
 * the table (content://sms is table sms, content://call_log/calls table calls). A numeric segment
 * after it means "_id = id"; an id before a further name filters that child table by its parent
 * column (content://mms/5/part gives table part with mid = 5, mms/5/addr msg_id = 5, otherwise the
 * parent name without a trailing "s" plus "_id", as in raw_contacts/5/data with raw_contact_id = 5).
 * A box name right after sms or mms (content://sms/inbox) stays in table sms or mms with the box's
 * type or msg_box value. Query parameters are ignored, but by mms-sms/threadID, which finds or
 * makes the thread of its recipients. Contacts are their raw contacts, all in a visible group, and
 * a data row reads its raw_contact_id as contact_id too. Rows of the synced tables (raw contacts,
 * groups, calendars, events) start with deleted = 0.
 * <p>
 * Columns come into being when a value is first written under their key, typed by that value
 * (INTEGER, REAL, BLOB, else TEXT); until then a query, update or delete naming them reads NULL.
 */
public class PhoneProvider extends ContentProvider {
    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: ([A-Za-z0-9_]+)");
    private static final Map<String, Integer> BOXES = new HashMap<String, Integer>();
    private static final Map<String, String> BOX_COLUMNS = new HashMap<String, String>();
    private static final Map<String, String> PARENT_COLUMNS = new HashMap<String, String>();
    private static final Map<String, String[]> JOINED = new HashMap<String, String[]>();
    private static final List<String> SYNCED = Arrays.asList("raw_contacts", "groups", "calendars", "events");

    static {
        BOXES.put("inbox", 1);
        BOXES.put("sent", 2);
        BOXES.put("draft", 3);
        BOXES.put("drafts", 3);
        BOXES.put("outbox", 4);
        BOXES.put("failed", 5);
        BOXES.put("queued", 6);
        BOX_COLUMNS.put("sms", "type");
        BOX_COLUMNS.put("mms", "msg_box");
        PARENT_COLUMNS.put("part", "mid");
        PARENT_COLUMNS.put("addr", "msg_id");
        JOINED.put("contacts", new String[]{"raw_contacts", "1 AS in_visible_group"});
        JOINED.put("data", new String[]{"data", "raw_contact_id AS contact_id"});
    }

    private SQLiteDatabase db;

    /** Table, the columns and values the URI implies, and the row id it names, if any. */
    private static class Target {
        String table;
        ContentValues implied = new ContentValues();
        String id;
        String joined;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private Target target(Uri uri) {
        Target t = new Target();
        t.table = uri.getAuthority();
        for (String segment : uri.getPathSegments()) {
            if (TextUtils.isDigitsOnly(segment)) {
                t.id = segment;
            } else if (t.id == null && BOX_COLUMNS.containsKey(t.table) && BOXES.containsKey(segment)) {
                t.implied.put(BOX_COLUMNS.get(t.table), BOXES.get(segment));
            } else {
                if (t.id != null) {
                    String parentColumn = PARENT_COLUMNS.get(segment);
                    if (parentColumn == null) {
                        parentColumn = t.table.replaceAll("s$", "") + "_id";
                    }
                    t.implied.put(parentColumn, Long.valueOf(t.id));
                    t.id = null;
                }
                t.table = segment;
            }
        }
        if (JOINED.containsKey(t.table)) {
            t.joined = JOINED.get(t.table)[1];
            t.table = JOINED.get(t.table)[0];
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + t.table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return t;
    }

    private void addColumns(String table, ContentValues values) {
        List<String> existing = new ArrayList<String>();
        Cursor info = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (info.moveToNext()) {
            existing.add(info.getString(info.getColumnIndex("name")));
        }
        info.close();
        for (String key : values.keySet()) {
            if (!existing.contains(key)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" " + typeOf(values.get(key)));
            }
        }
    }

    private static String typeOf(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte || value instanceof Boolean) {
            return "INTEGER";
        }
        if (value instanceof Float || value instanceof Double) {
            return "REAL";
        }
        if (value instanceof byte[]) {
            return "BLOB";
        }
        return "TEXT";
    }

    /** The URI's implied columns and id, ANDed with the caller's selection; fills args to match. */
    private static String where(Target t, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (String column : t.implied.keySet()) {
            where.append(where.length() > 0 ? " AND " : "").append('"').append(column).append("\" = ?");
            args.add(t.implied.getAsString(column));
        }
        if (t.id != null) {
            where.append(where.length() > 0 ? " AND " : "").append("_id = ?");
            args.add(t.id);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return where.length() > 0 ? where.toString() : null;
    }

    private interface Statement {
        Object run(String from, String where, String[] args);
    }

    /**
     * Runs a statement on the rows the URI and selection pick. A column it names that nothing has
     * written yet reads as NULL: the rows then come from a subquery that adds it, so the table
     * column still gets its type from the first value written to it. A query runs on those rows;
     * an update or delete runs on the table, on the ids of those rows.
     */
    private Object run(Uri uri, String selection, String[] selectionArgs, boolean query, Statement statement) {
        Target t = target(uri);
        List<String> args = new ArrayList<String>();
        String where = where(t, selection, selectionArgs, args);
        String table = "\"" + t.table + "\"";
        StringBuilder nulls = new StringBuilder();
        while (true) {
            String rows = "(SELECT *" + nulls + " FROM " + table + ")";
            boolean plain = nulls.length() == 0 && (t.joined == null || !query);
            if (query && t.joined != null) {
                rows = "(SELECT *, " + t.joined + " FROM " + rows + ")";
            }
            try {
                if (plain || query) {
                    return statement.run(plain ? table : rows, where, args.toArray(new String[0]));
                }
                return statement.run(table, "_id IN (SELECT _id FROM " + rows + " WHERE " + where + ")", args.toArray(new String[0]));
            } catch (SQLiteException e) {
                Matcher m = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!m.find()) {
                    throw e;
                }
                nulls.append(", NULL AS \"").append(m.group(1)).append('"');
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("threadID".equals(uri.getLastPathSegment())) {
            return threadId(uri);
        }
        return (Cursor) run(uri, selection, selectionArgs, true,
                (from, where, args) -> db.query(from, projection, where, args, null, null, sortOrder));
    }

    /**
     * content://mms-sms/threadID?recipient=..: the id of the thread of these recipients, made when
     * new, as a row of table threads with the sorted recipients in recipient_ids.
     */
    private Cursor threadId(Uri uri) {
        Uri threads = uri.buildUpon().path("threads").clearQuery().build();
        String[] recipients = {TextUtils.join(" ", new TreeSet<String>(uri.getQueryParameters("recipient")))};
        Cursor c = query(threads, new String[]{"_id"}, "recipient_ids = ?", recipients, null);
        if (c.getCount() == 0) {
            c.close();
            ContentValues values = new ContentValues();
            values.put("recipient_ids", recipients[0]);
            insert(threads, values);
            c = query(threads, new String[]{"_id"}, "recipient_ids = ?", recipients, null);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(t.implied);
        if (SYNCED.contains(t.table)) {
            row.put("deleted", 0);
        }
        if (values != null) {
            row.putAll(values);
        }
        addColumns(t.table, row);
        long id = db.insertOrThrow("\"" + t.table + "\"", "_id", row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        addColumns(target(uri).table, values);
        return (Integer) run(uri, selection, selectionArgs, false,
                (from, where, args) -> db.update(from, values, where, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return (Integer) run(uri, selection, selectionArgs, false,
                (from, where, args) -> db.delete(from, where, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
