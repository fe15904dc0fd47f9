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

/**
 * Runs one contacts backup or restore on the calling thread; which constructor was used decides
 * whether output or input is set, and backupMode must match it or the chosen path meets a null
 * stream.
 */
public class ContactsRunTask implements Runnable {
	private final String logTag = "BackupYourMobile-ContactsRun";
	private ContactSource store;
	private Handler handler;
	private OutputStream output;
	private InputStream input;
	private boolean backupMode;
	private List<String> selectedNames;
	private int processedCount = 0;
	private Context context;
	/**
	 * Restore constructor: output and selectedNames stay null, so backupMode must be false.
	 */
	public ContactsRunTask(ContactSource store, Handler handler, InputStream input, boolean backupMode, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = input;
		this.backupMode = backupMode;
		this.context = context;
	}
	/**
	 * Backup constructor: input stays null, so backupMode must be true.
	 */
	public ContactsRunTask(ContactSource store, Handler handler, OutputStream output, boolean backupMode, List<String> selectedNames, Context context) {
		this.store = store;
		this.handler = handler;
		this.output = output;
		this.backupMode = backupMode;
		this.selectedNames = selectedNames;
		this.context = context;
	}
	public void run() {
		try {
			if (this.backupMode) {
				backup();
			} else {
				restore();
			}
		} catch (SecurityException e) {
			BackupUtils.logException(e);
			BackupUtils.sendStringProgress(handler, "error", context.getResources().getString(R.string.permissionsNotGrantedContacts) + "\n" + context.getResources().getString(R.string.permissionsNotGranted));
		}
	}
	private void backup() {
		// if there are no contacts, stop here
		int max = this.store.getCount();
		// With zero contacts the store is never iterated or closed and the output stream is left
		// open; the handler still gets "max" 0 and "total" 0.
		if (max > 0) {
			// set the cursor at the initial position
			this.store.loadGroupTitles();
			// call the handler to set the maximum progress, i.e. cursor count
			BackupUtils.sendIntProgress(handler, "max", max);
			// iterate over the cursor results and save each vCard
			this.store.moveToFirst();
			for (int index = 0; index < max; index++) {
				VCard card = this.store.getCurrent();
				// The cursor advances before the card is checked, so a null or nameless card is
				// skipped without stalling the loop.
				this.store.moveToNext();
				if ((card != null) && !card.isNameless())
					card.writeTo(this.output, this.selectedNames);
				// call the handler to set the current index
				this.processedCount = index + 1;
				// The stop check comes after processedCount is set but before the progress
				// message, so the last processed index is not reported once stop is requested.
				if (BYMApplication.getMyContext().isStop()) break;
				BackupUtils.sendIntProgress(handler, "total", this.processedCount);
			}
			// close the cursor and the file stream
			this.store.close();
			// The store is closed before the output, and a failing output close is only logged.
			try {
				this.output.close();
			} catch (IOException ioe) {
				Log.e(this.logTag, ioe.getMessage(), ioe);
	    		BackupUtils.writeLog(ioe.getMessage());
			}
		} else {
			// call the handler to set the maximum progress, i.e. cursor count
			// even if no contacts will be saved
			BackupUtils.sendIntProgress(handler, "max", max);
			// call the progress handler again
			BackupUtils.sendIntProgress(handler, "total", this.processedCount);
		}
	}
	private void restore() {
		// call the handler to set the progress
		BackupUtils.sendIntProgress(handler, "total", 0);
		// set the cursor at the initial position
		this.store.loadGroupTitles();
		// the replace flag is set true if the existing contacts are very few
		boolean replace = (this.store.getCount() < 10);
		// initializing some support variables
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0;
		int i = 0;
		int length = 0;
		int entries = 0;
		// Input is read in 200-byte chunks; a card usually spans several chunks and is assembled
		// in baos.
		int amount = 200;
		byte[] buff = new byte[amount];
		try {
			// beginRestore precedes any read so every save happens inside the store's restore
			// session, which endRestore ends after a normal finish.
			this.store.beginRestore();
			// read from the "contacts.vcf" file and write to a buffer
			while ((length = this.input.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, length);
				// this condition is met when the input stream read has gone past the current vCard
				if(BYMApplication.getMyContext().getContactsBackupVersion() < 2) {
					// All buffered bytes are searched, so a terminator split across two chunks
					// is still found, and the card is parsed then.
					if (ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END)) {
				// we take the buffer and parse it token by token, where each token is a vCard string
				// if it's the first time of execution, get the number of vCard fields, i.e. entries
						ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
						while (tokenizer.hasMoreTokens()) {
							VCard card = new VCard(context);
							byte[] cardData = (byte[]) tokenizer.nextToken();
							// the number of fields is taken from the first vCard only
							if (entries == 0) {
								ByteArrayTokenizer firstTokenizer = new ByteArrayTokenizer(cardData, Constans.DELIMITER);
								entries = firstTokenizer.countTokens();
							}
							card.parse(cardData, entries);
							if (!card.isNameless() && this.store.saveContact(card, replace)) count++;
							i++;
							// if a stop has been requested, then exit
							if (BYMApplication.getMyContext().isStop()) break;
							// call the progress handler
							BackupUtils.sendIntProgress(handler, "total", i * 1);
						}
						// Breaking here skips refresh-free cleanup but still falls through to the
						// "restored" count and the input close below.
						if (BYMApplication.getMyContext().isStop()) break;
						// the buffer from the input stream is reset
						baos.reset();
						// if the position in the buffer is not at the end...
						if (tokenizer.getPosition() < tokenizer.getLength()) {
							// ...then add the remaining bytes on top of the current byte array output stream
							byte[] remaining = tokenizer.getRemaining();
							// this is the case when the whole buffer end does not contain a complete vCard to be parsed, and we need to collect more results
							baos.write(remaining, 0, remaining.length);
						}
					}
				} else {
					if (ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END_SAFE)) {
						// we take the buffer and parse it token by token, where each token is a vCard string
						// if it's the first time of execution, get the number of vCard fields, i.e. entries
						ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END_SAFE);
						while (tokenizer.hasMoreTokens()) {
							VCard card = new VCard(context);
							byte[] cardData = (byte[]) tokenizer.nextToken();
							// the number of fields is taken from the first vCard only
							if (entries == 0) {
								ByteArrayTokenizer firstTokenizer = new ByteArrayTokenizer(cardData, Constans.DELIMITER);
								entries = firstTokenizer.countTokens();
							}
							card.parse(cardData, entries);
							if (!card.isNameless() && this.store.saveContact(card, replace)) count++;
							i++;
							// if a stop has been requested, then exit
							if (BYMApplication.getMyContext().isStop()) break;
							// call the progress handler
							BackupUtils.sendIntProgress(handler, "total", i * 1);
						}
						if (BYMApplication.getMyContext().isStop()) break;
						// the buffer from the input stream is reset
						baos.reset();
						// if the position in the buffer is not at the end...
						if (tokenizer.getPosition() < tokenizer.getLength()) {
							// ...then add the remaining bytes on top of the current byte array output stream
							byte[] remaining = tokenizer.getRemaining();
							// this is the case when the whole buffer end does not contain a complete vCard to be parsed, and we need to collect more results
							baos.write(remaining, 0, remaining.length);
						}
					}
				}
			}
			// endRestore is skipped when an IOException escapes the read loop, though the restored
			// count is still sent.
			this.store.endRestore();
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
    		BackupUtils.writeLog(ioe.getMessage());
		}
		// return the message to the handler that will show the result of the operation
		// i.e. the number of contacts restored
		BackupUtils.sendIntProgress(handler, "restored", count);
		// close the input stream
		try {
			this.input.close();
		} catch (IOException ioe) {
			Log.e(this.logTag, ioe.getMessage(), ioe);
    		BackupUtils.writeLog(ioe.getMessage());
		}
		// call the handler to set the maximum progress to zero
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
}
