/*
 * Backs up or restores calendar events through a MessageSource, in the direction chosen by the
 * backup flag. Backup loads the calendar columns and IDs, sums the event counts of every listed
 * calendar as "max", then walks each calendar's events and serializes the non-empty records.
 * Restore can first delete events, then reads the input in 200-byte chunks and splits records on
 * Constans.END or Constans.END_SAFE, chosen by the application's event backup version. A
 * SecurityException from either path is logged and, on API level 23 and above, shown in an alert.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class CalendarRun implements Runnable {

	private final String logTag = "BackupYourMobile-CalendarRun";

	private MessageSource store;
	private Handler handler;
	private InputStream input;
	private OutputStream output;
	private Context context;
	private boolean backup;

	/**
	 * Running count of events visited across all calendars; it stays 0 when there are none and is
	 * then posted as "total".
	 */
	private int count = 0;

	public CalendarRun(MessageSource store, Handler handler, InputStream in,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = in;
		this.backup = backup;
		this.context = context;
	}

	public CalendarRun(MessageSource store, Handler handler, OutputStream out,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.output = out;
		this.backup = backup;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			if (backup) {
				backup();
			} else {
				restore();
			}
		} catch (SecurityException e) {
			BackupUtils.logException(e);
			// Below API level 23 (M) the exception is only logged and no dialog is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				BackupUtils.showAlertDialogOk(context, context.getResources().getString(R.string.error),
						context.getResources().getString(R.string.permissionsNotGranted));
			}
		}
	}

	private void backup() {
		// Columns and calendar IDs are loaded before the IDs are listed and before any event
		// cursor is opened.
		store.loadCalendarColumns();
		store.loadCalendarIds();
		List<String> addresses = store.listCalendarIds();
		// With no calendar IDs nothing at all is posted, not even "max".
		if(addresses != null && addresses.size() > 0) {
			int max = 0;
			// getEventCount is asked twice per calendar: here for the sum and below as the loop
			// limit. Calendars with 3 and 2 events give max 5 and totals 1 to 5.
			for(String address : addresses) {
				max += store.getEventCount(address);
			}
			if (max > 0) {
				BackupUtils.sendIntProgress(handler, "max", max);
				int total = 0;
				for(String address : addresses) {
					int limit = store.getEventCount(address);
					if(limit > 0) {
						store.moveToFirstEvent(address);
						for (int i = 0; i < limit; i++) {
							// The try wraps each event, so a failing event is logged and skipped
							// while total still advances.
							try {
								BackupRecord item = store.getCurrentEvent();
								store.moveToNextEvent();
						        if (item != null && !item.isEmptyRecord()) item.serialize(output);
							} catch (Exception ex) {
								Log.e(logTag, ex.getMessage(), ex);
								BackupUtils.writeLog(ex.getMessage());
							}
							total++;
							count = total;
							BackupUtils.sendIntProgress(handler, "total", count);
						}
						// The event cursor is closed after each calendar, before the next
						// calendar's moveToFirstEvent.
						store.closeCursor();
					}
				}
				try {
					if (output != null) output.close();
				} catch (IOException ex) {
					Log.e(logTag, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			} else {
				BackupUtils.sendIntProgress(handler, "max", max);
				BackupUtils.sendIntProgress(handler, "total", count);
			}
		}
	}

	@Deprecated
	private void restoreLegacy() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int bytes;
		try {
			while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
				stream.write(buffer, 0, bytes);
			}
			stream.flush();
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		try {
			input.close();
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		if (stream != null) {
			ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(stream.toByteArray(),
					Constans.END);
			int readCount = 0;
			while (tokenizer.hasMoreTokens()) {
            	BackupRecord item = new BackupRecord();
            	item.parse((byte[])tokenizer.nextToken());
            	if(!item.isEmptyRecord()) store.saveEvent(item);
            	readCount++;
            	BackupUtils.sendIntProgress(handler, "total", readCount);
            }
		}
		BackupUtils.sendIntProgress(handler, "max", 0);
	}

	private void restore() {
		BackupUtils.sendIntProgress(handler, "total", 0);

		// With no calendars, "restored" and "error" are posted as 0 and the input is only closed.
		int max = store.getCalendarCount();
		if (max > 0) {
			store.loadCalendarColumns();
			store.loadCalendarIds();
			// Only the events of the first listed calendar are deleted, and only when overwriting.
			if(!store.keepsExistingEvents()) {
				List<String> addresses = store.listCalendarIds();
				if(addresses != null && addresses.size() > 0) {
					Iterator<String> it = addresses.iterator();
					if(it.hasNext()) store.deleteEvents(it.next());
				}
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buffer = new byte[200];
			int bytes;
			int restored = 0;
			int readCount = 0;
			try {
				while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
					stream.write(buffer, 0, bytes);
					boolean hasEndMarker = false;
					// The version is read again for every chunk. 0 selects the END marker and any
					// other value selects END_SAFE, and the tokenizer below makes the same choice.
					if(BYMApplication.getMyContext().getEventBackupVersion() == 0) {
						hasEndMarker = ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END);
					} else {
						hasEndMarker = ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END_SAFE);
					}
					if (hasEndMarker) {
						ByteArrayTokenizer tokenizer = null;
						if(BYMApplication.getMyContext().getEventBackupVersion() == 0) {
							tokenizer = new ByteArrayTokenizer(stream.toByteArray(), Constans.END);
						} else {
							tokenizer = new ByteArrayTokenizer(stream.toByteArray(), Constans.END_SAFE);
						}
						while (tokenizer.hasMoreTokens()) {
			            	BackupRecord item = new BackupRecord();
			            	item.parse((byte[])tokenizer.nextToken());
			            	// "restored" counts successful saves only; readCount counts every token
			            	// parsed.
			            	if(!item.isEmptyRecord()) if(store.saveEvent(item)) restored++;
			            	readCount++;
			            	BackupUtils.sendIntProgress(handler, "total", readCount);
			            }
			            // Unconsumed bytes after the last marker are put back into the emptied
			            // buffer, so a record cut by a 200-byte read is joined with the next
			            // chunk.
			            stream.reset();
			            if (tokenizer.getPosition() < tokenizer.getLength()){
			              byte[] reservedBytes = tokenizer.getRemaining();
			              stream.write(reservedBytes, 0, reservedBytes.length);
			            }
					}
				}
			} catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				BackupUtils.writeLog(e.getMessage());
			}
			// Posted after the loop, also after an IOException, so it counts the saves made before
			// the failure.
			BackupUtils.sendIntProgress(handler, "restored", restored);
		} else {
			BackupUtils.sendIntProgress(handler, "restored", 0);
			BackupUtils.sendIntProgress(handler, "error", 0);
		}
		// Closed in both branches, after which "max" 0 is posted last.
		try {
			input.close();
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
}
