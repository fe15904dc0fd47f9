/*
 * Lets the user pick a time of day in a 24-hour TimePicker dialog and stores it as an
 * hour-colon-minute string preference. A Calendar field holds the time on display: it starts 15
 * minutes ahead of now and is reloaded in onSetInitialValue from the persisted string through
 * BackupUtils.parseAlarmTime. It is copied into the picker when the dialog binds and written back
 * from the picker when the user confirms. getSummary reads both the persisted string and the
 * calendar to build the text shown under the setting.
 */
package com.obratix.full.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.obratix.full.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.BackupUtils;

/**
 * Editor for time preferences (shown in settings)
 */
public class TimePreference extends DialogPreference {
    /**
     * Only the hour and minute are changed by the dialog; the date part comes from the last
     * setTimeInMillis or from construction.
     */
    private Calendar calendar;
    private TimePicker picker = null;
    private Context ctxt;


    public TimePreference(Context ctxt) {
        this(ctxt, null);
        this.ctxt = ctxt;
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
        this.ctxt = ctxt;
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, 0);
        this.ctxt = ctxt;

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);

        calendar = new GregorianCalendar();
        // Starting value, used until onSetInitialValue resets the calendar.
        calendar.add(Calendar.MINUTE, 15);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return(picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // The picker exists because the framework calls onCreateDialogView before binding, so it
        // is refilled from the calendar each time the dialog opens.
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
            StringBuilder sb = new StringBuilder();
            sb.append(picker.getCurrentHour());
            sb.append(':');
            setSummary(getSummary());
            sb.append(picker.getCurrentMinute());
            String timeStr = sb.toString();

            // The value is persisted only if a change listener accepts it, so 21 and 30 store
            // "21:30". notifyChanged makes the framework re-read the overridden summary.
            if (callChangeListener(timeStr)) {
                persistString(timeStr);
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Each call restarts from now plus 15 minutes, then takes the parsed persisted time only
        // when parsing gives a positive value.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 15); // Default 15min in advance

        if (restoreValue) {
            if (defaultValue==null) {
                long newTime = BackupUtils.parseAlarmTime(getPersistedString(null));
                if (newTime>0) {
                    calendar.setTimeInMillis(newTime);
                }
            } else {
                long newTime = BackupUtils.parseAlarmTime(getPersistedString((String) defaultValue));
                if (newTime>0) {
                    calendar.setTimeInMillis(newTime);
                }
            }
        } else {
            if (defaultValue!=null) {
                long newTime = BackupUtils.parseAlarmTime(getPersistedString((String) defaultValue));
                if (newTime>0) {
                    calendar.setTimeInMillis(newTime);
                }
            }
        }
        setSummary(getSummary());
    }
    
    
    @Override
    public CharSequence getSummary() {
        String ret = null;        
        
        long alarm = BackupUtils.parseAlarmTime(getPersistedString(null));
        // A negative parse result shows the not-set text; otherwise the time shown comes from the
        // calendar, not from the parsed value.
        if (alarm<0) {
            return ctxt.getResources().getString(R.string.preferencesTimeNotSet);
        } else {    
            StringBuilder sb = new StringBuilder();
            sb.append(ctxt.getResources().getString(R.string.preferencesTimeSummary));
            if (calendar == null) {
                ret = sb.toString();
            } else {
                sb.append(" ");
                java.text.DateFormat df = DateFormat.getTimeFormat(getContext());
                sb.append(df.format(new Date(calendar.getTimeInMillis())));
                ret = sb.toString();
            }
        }
        return ret;
    }
}
