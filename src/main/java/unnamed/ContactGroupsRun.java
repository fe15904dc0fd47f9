/*
 * Backs up or restores contact groups through a ContactSource, holding each group in a
 * LibraryEntry. Backup prepares the groups, walks them and writes every entry whose title is not
 * empty. Restore prepares the groups, reads 200-byte chunks, splits them on Constans.END and saves
 * entries that have a title, counting successful saves as "restored". Progress goes through the
 * Handler as "max", "total" and, on restore, "restored".
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContactGroupsRun implements Runnable {

	private final String logTag = "BackupYourMobile-ContactGroupsRun";

	private ContactSource store;
	private Handler handler;
	private InputStream input;
	private OutputStream output;
	private boolean backup;
	private Context context;

	private int count = 0;

	public ContactGroupsRun(ContactSource store, Handler handler, InputStream in,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = in;
		this.backup = backup;
		this.context = context;
	}

	public ContactGroupsRun(ContactSource store, Handler handler, OutputStream out,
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
		int max = store.getGroupCount();
		BackupUtils.writeLog("bkp");
		// "max" is posted before the check, so an empty store posts it twice, both times as 0.
		BackupUtils.sendIntProgress(handler, "max", max);
		if (max > 0) {
			store.prepareGroups();
			store.moveToFirstGroup();
			// Entries with an empty title are not written but still advance the "total" count.
			for (int i = 0; i < max; i++) {
				LibraryEntry item = store.getCurrentGroup();
            	store.moveToNextGroup();
        		if (item != null && !item.isTitleEmpty()) item.write(output);
				count = i + 1;
				BackupUtils.sendIntProgress(handler, "total", count);
			}
			// closeGroups pairs with the prepareGroups call above, and the output is closed after
			// it.
			store.closeGroups();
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
		BackupUtils.writeLog("restore");
		BackupUtils.sendIntProgress(handler, "total", 0);
		
		// Groups are prepared before any saveGroup call, as in backup.
		store.prepareGroups();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[200];
		int bytes;
		int restored = 0;
		int readCount = 0;
		try {
			while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
				stream.write(buffer, 0, bytes);
				if (ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END)) {
					ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(stream.toByteArray(),
							Constans.END);
					while (tokenizer.hasMoreTokens()) {
		            	LibraryEntry item = new LibraryEntry();
		            	item.parse((byte[])tokenizer.nextToken());
		            	if(!item.isTitleEmpty()) if(store.saveGroup(item)) restored++;
		            	readCount++;
		            	BackupUtils.sendIntProgress(handler, "total", readCount);
		            }
		            // Unconsumed bytes are written back into the emptied buffer, so a group cut by
		            // a 200-byte read is finished by the next chunk.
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
