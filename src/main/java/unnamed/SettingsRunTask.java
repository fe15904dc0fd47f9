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
 * Backup or restore of system settings as KeyValueEntry records; backupMode must match the
 * constructor, since only one stream is set.
 */
public class SettingsRunTask implements Runnable {
	private final String logTag = "BackupYourMobile-SettingsRun";
	private SystemSettingsGateway store;
	private Handler handler;
	private OutputStream output;
	private InputStream input;
	private boolean backupMode;
	private List<String> selectedNames;
	private int processedCount = 0;
	public SettingsRunTask(SystemSettingsGateway store, Handler handler, InputStream input, boolean backupMode) {
		this.store = store;
		this.handler = handler;
		this.input = input;
		this.backupMode = backupMode;
	}
	public SettingsRunTask(SystemSettingsGateway store, Handler handler, OutputStream output, boolean backupMode, List<String> selectedNames) {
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
		/* if there are no settings, stop here */
		int max = this.store.count();
		// With zero settings loadColumns, open and close are never called and the output stays
		// open.
		if (max > 0) {
			/* load the columns */
			this.store.loadColumns();
			/* call the handler to set the maximum progress, i.e. cursor count */
			BackupUtils.sendIntProgress(handler, "max", max);
			/* iterate over the cursor results and save each setting */
			this.store.open();
			// No stop check: all max settings are always visited.
			for (int index = 0; index < max; index++) {
				KeyValueEntry entry = this.store.read();
				// The cursor moves before the entry is tested, so a null or empty entry is skipped
				// cleanly.
				this.store.next();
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
				Log.e(this.logTag, ioe.getMessage(), ioe);
	    		BackupUtils.writeLog(ioe.getMessage());
			}
		} else {
			/* call the handler to set the maximum progress, i.e. cursor count */
			/* even if no settings will be saved */
			BackupUtils.sendIntProgress(handler, "max", max);
			/* call the progress handler again */
			BackupUtils.sendIntProgress(handler, "total", this.processedCount);
		}
	}

	@Deprecated
	private void restoreAll() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int length = 0;
		int amount = 16384;
		byte[] buff = new byte[amount];
		try {
			while ((length = this.input.read(buff, 0, buff.length)) != -1)
			baos.write(buff, 0, length);
			baos.flush();
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
			BackupUtils.writeLog(ioe.getMessage());
		}
		try {
			this.input.close();
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
			BackupUtils.writeLog(ioe.getMessage());
		}
		// baos is never null, so any bytes read before a failure are still parsed.
		if (baos != null) {
			ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
			int i = 0;
			do {
				if (!tokenizer.hasMoreTokens())
				break;
				KeyValueEntry entry = new KeyValueEntry();
				entry.fromBytes((byte[]) tokenizer.nextToken());
				if (!entry.isEmpty())
				this.store.save(entry);
				i++;
				BackupUtils.sendIntProgress(handler, "total", i * 1);
			} while (true);
		}
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
	private void restore() {
		/* call the handler to set the progress */
		BackupUtils.sendIntProgress(handler, "total", 0);
		/* load the columns */
		this.store.loadColumns();
		/* initializing some support variables */
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0, i = 0, length = 0;
		int amount = 200;
		byte[] buff = new byte[amount];
		try {
			/* read from the file and write to a buffer */
			while ((length = this.input.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, length);
				/* this condition is met when the input stream read has gone past the current setting */
				if (ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END)) {
					/* we take the buffer and parse it token by token, where each token is a setting string */
					ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
					while (tokenizer.hasMoreTokens()) {
						KeyValueEntry entry = new KeyValueEntry();
						byte[] cardData = (byte[]) tokenizer.nextToken();
						entry.fromBytes(cardData);
						// count includes only entries the store reported as saved; i drives
						// progress for every token.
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
						/* this is the case when the whole buffer end does not contain a complete setting to be parsed, and we need to collect more results */
						baos.write(remaining, 0, remaining.length);
					}
				}
			}
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
			BackupUtils.writeLog(ioe.getMessage());
		}
		/* return the message to the handler that will show the result of the operation */
		/* i.e. the number of settings restored */
		BackupUtils.sendIntProgress(handler, "restored", count);
		/* close the input stream */
		try {
			this.input.close();
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
			BackupUtils.writeLog(ioe.getMessage());
		}
		/* call the handler to set the maximum progress to zero */
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
}
