package unnamed;

import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Backup or restore of KeyValueEntry records with no stop check and no SecurityException handling;
 * backupMode must match the constructor used.
 */
public class GenericRunTask implements Runnable {
	private RecordSource store;
	private Handler handler;
	private OutputStream output;
	private InputStream input;
	private boolean backupMode;
	private List<String> selectedNames;
	private int processedCount = 0;
	public GenericRunTask(RecordSource store, Handler handler, InputStream input, boolean backupMode) {
		this.store = store;
		this.handler = handler;
		this.input = input;
		this.backupMode = backupMode;
	}
	public GenericRunTask(RecordSource store, Handler handler, OutputStream output, boolean backupMode, List<String> selectedNames) {
		this.store = store;
		this.handler = handler;
		this.output = output;
		this.backupMode = backupMode;
		this.selectedNames = selectedNames;
	}
	public void run() {
		if (this.backupMode) {
			backup();
		} else {
			restore();
		}
	}
	private void backup() {
		/* if there are no items, stop here */
		int max = this.store.getCount();
		// When there are no items the output stream is never closed here.
		if (max > 0) {
			// Called before iteration starts, ahead of moveToFirst.
			this.store.loadColumnIndexes();
			/* call the handler to set the maximum progress, i.e. cursor count */
			BackupUtils.sendIntProgress(handler, "max", max);
			/* iterate over the cursor results and save each entry */
			this.store.moveToFirst();
			// There is no stop check, so a backup always runs through all max entries.
			for (int index = 0; index < max; index++) {
				KeyValueEntry entry = this.store.getCurrent();
				this.store.moveToNext();
				if ((entry != null) && !entry.isEmpty())
					entry.writeTo(this.output, this.selectedNames);
				/* call the handler to set the current index */
				this.processedCount = index + 1;
				BackupUtils.sendIntProgress(handler, "total", this.processedCount);
			}
			/* close the cursor and the file stream */
			this.store.close();
			try {
				this.output.close();
			} catch (IOException ioe) {
				Log.e("BackupYourMobile", ioe.getMessage(), ioe);
	    		BackupUtils.writeLog(ioe.getMessage());
			}
		} else {
			/* call the handler to set the maximum progress, i.e. cursor count */
			/* even if no items will be saved */
			BackupUtils.sendIntProgress(handler, "max", max);
			/* call the progress handler again */
			BackupUtils.sendIntProgress(handler, "total", this.processedCount);
		}
	}
	private void restore() {
		/* call the handler to set the progress */
		BackupUtils.sendIntProgress(handler, "total", 0);
		// Called before reading so the store is ready for save calls.
		this.store.loadColumnIndexes();
		/* initializing some support variables */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0, i = 0, length = 0;
		int amount = 200;
		byte[] buff = new byte[amount];
		try {
			/* read from the file and write to a buffer */
			while ((length = this.input.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, length);
				/* this condition is met when the input stream read has gone past the current entry */
				if (ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END)) {
					/* we take the buffer and parse it token by token, where each token is an entry string */
					ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
					while (tokenizer.hasMoreTokens()) {
						KeyValueEntry entry = new KeyValueEntry();
						byte[] cardData = (byte[]) tokenizer.nextToken();
						entry.fromBytes(cardData);
						// count counts only non-empty entries that save accepted, while i counts
						// every token for progress.
						if (!entry.isEmpty() && this.store.save(entry)) count++;
						i++;
						/* call the progress handler */
						BackupUtils.sendIntProgress(handler, "total", i * 1);
					}
					/* the buffer from the input stream is reset */
					baos.reset();
					/* if the position in the buffer is not at the end... */
					if (tokenizer.getPosition() < tokenizer.getLength()) {
						/* ...then add the remaining bytes on top of the current byte array output stream */
						byte[] remaining = tokenizer.getRemaining();
						/* this is the case when the whole buffer end does not contain a complete entry to be parsed, and we need to collect more results */
						baos.write(remaining, 0, remaining.length);
					}
				}
			}
		} catch (IOException ioe) {
			Log.e("BackupYourMobile", ioe.getMessage(), ioe);
    		BackupUtils.writeLog(ioe.getMessage());
		}
		/* return the message to the handler that will show the result of the operation */
		/* i.e. the number of items restored */
		BackupUtils.sendIntProgress(handler, "restored", count);
		/* close the input stream */
		try {
			this.input.close();
		} catch (IOException ioe) {
			Log.e("BackupYourMobile", ioe.getMessage(), ioe);
    		BackupUtils.writeLog(ioe.getMessage());
		}
		/* call the handler to set the maximum progress to zero */
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
}
