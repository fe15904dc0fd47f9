/*
 * Backs up or restores calendar definitions through a MessageSource, holding each one in a Contact
 * object. Backup walks the calendar cursor, writes non-empty entries and posts "max" and "total".
 * Restore reads 200-byte chunks, splits them on Constans.END and passes each non-empty entry to
 * matchCalendar. Both loops check the application's stop flag and leave early when it is set.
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

public class CalendarsRun implements Runnable {

	private final String logTag = "BackupYourMobile-CalendarsRun";

	private MessageSource store;
	private Handler handler;
	private InputStream input;
	private OutputStream output;
	private boolean backup;
	private Context context;

	/**
	 * Number of calendars visited by backup, posted as "total".
	 */
	private int count = 0;

	public CalendarsRun(MessageSource store, Handler handler, InputStream in,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = in;
		this.backup = backup;
		this.context = context;
	}

	public CalendarsRun(MessageSource store, Handler handler, OutputStream out,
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				BackupUtils.showAlertDialogOk(context, context.getResources().getString(R.string.error),
						context.getResources().getString(R.string.permissionsNotGranted));
			}
		}
	}

	private void backup() {
		int max = store.getCalendarCount();
		if (max > 0) {
			BackupUtils.sendIntProgress(handler, "max", max);
			store.loadCalendarColumns();
			store.moveToFirstCalendar();
			// Reads up to getCalendarCount() items, taking the current item before advancing.
			for (int i = 0; i < max; i++) {
				Contact c = store.getCurrentCalendar();
				store.moveToNextCalendar();
				if (c != null && !c.isEmpty()) c.writeTo(output);
				count = i + 1;
				// The stop check comes after count is set but before its progress post, so the
				// calendar where stopping was noticed is not reported. The cursor and output are
				// still closed.
				if (BYMApplication.getMyContext().isStop()) break;
				BackupUtils.sendIntProgress(handler, "total", count);
			}
			store.closeCursor();
			try {
				output.close();
			} catch (IOException ex) {
				Log.e(logTag, ex.getMessage(), ex);
				BackupUtils.writeLog(ex.getMessage());
			}
		} else {
			BackupUtils.sendIntProgress(handler, "max", max);
			BackupUtils.sendIntProgress(handler, "total", count);
		}
	}
	
	/**
	 * Unlike the other restores, this posts no "restored" count, only "total" and the final "max"
	 * 0.
	 */
	private void restore() {
		BackupUtils.sendIntProgress(handler, "total", 0);
		
		store.loadCalendarColumns();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[200];
		int bytes;
		try {
			int readCount = 0;
			while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
				stream.write(buffer, 0, bytes);
				if (ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END)) {
					ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(stream.toByteArray(),
							Constans.END);
					while (tokenizer.hasMoreTokens()) {
		            	Contact item = new Contact();
		            	item.parse((byte[])tokenizer.nextToken());
		            	// Empty entries are skipped but still counted in readCount.
		            	if(!item.isEmpty()) store.matchCalendar(item);
		            	readCount++;
		            	if(BYMApplication.getMyContext().isStop()) break;
		            	BackupUtils.sendIntProgress(handler, "total", readCount);
		            }
		            // A stop seen in the inner loop also ends the read loop here, before the
		            // buffer is reset; the input is then closed and "max" 0 posted.
		            if(BYMApplication.getMyContext().isStop()) break;
		            stream.reset();
		            if (tokenizer.getPosition() < tokenizer.getLength()) {
		              byte[] reservedBytes = tokenizer.getRemaining();
		              stream.write(reservedBytes, 0, reservedBytes.length);
		            }
				}
			}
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
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
}
