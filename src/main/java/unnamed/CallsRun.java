/*
 * Backs up or restores call log entries through a CallLogSource, in the direction chosen by the
 * backup flag. Backup loads column indexes, walks the log, writes non-empty entries with the given
 * names and posts progress. Restore reads 200-byte chunks, splits records on Constans.END and
 * saves each non-empty entry. Both loops stop early when the application's stop flag is set, and a
 * SecurityException is posted as an "error" string.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CallsRun implements Runnable {

	private final String logTag = "BackupYourMobile-CallsRun";

	private CallLogSource store;
	private Handler handler;
	private InputStream input;
	private OutputStream output;
	/**
	 * Used only by backup and passed to each entry's writeTo; null for restore.
	 */
	private List<String> names;
	private boolean backup;
	private Context context;

	private int count = 0;

	public CallsRun(CallLogSource store, Handler handler, InputStream in,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = in;
		this.backup = backup;
		this.context = context;
	}

	public CallsRun(CallLogSource store, Handler handler, OutputStream out,
			boolean backup, List<String> names, Context context) {
		this.store = store;
		this.handler = handler;
		this.output = out;
		this.backup = backup;
		this.names = names;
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
			// The error text joins two resource strings with a newline and is posted as progress
			// on every API level, with no dialog.
			BackupUtils.sendStringProgress(handler, "error", context.getResources().getString(R.string.permissionsNotGrantedCalls) +
					"\n" + context.getResources().getString(R.string.permissionsNotGranted));
		}
	}

	private void backup() {
		int max = store.getCount(); // ile wpisów
		if (max > 0) {
			// Column indexes are loaded before the cursor is moved, and restore loads them again
			// before any parse.
			store.loadColumnIndexes();
			BackupUtils.sendIntProgress(handler, "max", max);
			store.moveToFirst();
			for (int i = 0; i < max; i++) {
				CallLogEntry item = store.getCurrent();
            	store.moveToNext();
        		if (item != null && !item.isEmpty()) item.writeTo(output, names);
				count = i + 1;
				// The stop check comes before the progress post, so the entry that saw the stop is
				// not reported. The store and output are still closed.
				if(BYMApplication.getMyContext().isStop()) break;
				BackupUtils.sendIntProgress(handler, "total", count);
			}
			store.close();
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


	private void restore() {
		BackupUtils.sendIntProgress(handler, "total", 0);
		
		store.loadColumnIndexes();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[200];
		int bytes;
		int restored = 0;
		int readCount = 0;
		// Set once from the first record: the number of Constans.DELIMITER fields in it, for
		// example 6, is passed to every later parse. If the first record yields 0 tokens, the next
		// record sets it instead.
		int expectedColumns = 0;
		try {
			while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
				stream.write(buffer, 0, bytes);
				if (ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END)) {
					ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(stream.toByteArray(),
							Constans.END);
					while (tokenizer.hasMoreTokens()) {
						CallLogEntry item = new CallLogEntry(context);
						byte[] line = (byte[])tokenizer.nextToken();
		            	if (expectedColumns == 0) {
		            		ByteArrayTokenizer t = new ByteArrayTokenizer(line, Constans.DELIMITER);
		            		expectedColumns = t.countTokens();
		            	}
		            	item.parse(line, expectedColumns);
		            	if(!item.isEmpty()) if(store.save(item)) restored++;
		            	readCount++;
		            	if(BYMApplication.getMyContext().isStop()) break;
		            	BackupUtils.sendIntProgress(handler, "total", readCount);
		            }
		            // Leaves the read loop as well, without resetting the buffer; "restored" and
		            // "max" 0 are still posted.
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
		BackupUtils.sendIntProgress(handler, "restored", restored);
		try {
			input.close();
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		BackupUtils.sendIntProgress(handler, "max", 0);
	}

}
