/*
 * Copies bookmark items between a BookmarkSource and a byte stream on a worker thread, in the
 * direction chosen by the backup flag. Backup walks the store position by position, writes each
 * non-blank item to the output and reports "max" and "total" through the Handler. Restore reads
 * the input in 200-byte chunks, cuts every complete record at the Constans.END marker and saves
 * it. Any unread tail is kept for the next chunk. Each path closes the stream it was given, and
 * restore ends by posting "max" as 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BookmarksRun implements Runnable {

	private final String logTag = "BackupYourMobile-BookmarksRun";

	/**
	 * Set only by the backup constructor and passed to each item's writeTo; it stays null for
	 * restore.
	 */
	private List<String> names;
	private BookmarkSource store;
	private Handler handler;
	/**
	 * Exactly one of input and output is set, depending on the constructor. So backup must be true
	 * only with the OutputStream constructor and false only with the InputStream one.
	 */
	private InputStream input;
	private OutputStream output;
	private boolean backup;
	private Context context;

	/**
	 * Positions visited by backup; it stays 0 when the store is empty and is then posted as
	 * "total".
	 */
	private int count = 0;

	public BookmarksRun(BookmarkSource store, Handler handler, InputStream in,
			boolean backup, Context context) {
		this.store = store;
		this.handler = handler;
		this.input = in;
		this.backup = backup;
		this.context = context;
	}

	public BookmarksRun(BookmarkSource store, Handler handler,
			OutputStream out, boolean backup, List<String> names, Context context) {
		this.context = context;
		this.store = store;
		this.handler = handler;
		this.output = out;
		this.backup = backup;
		this.names = names;
	}

	@Override
	public void run() {
		if (backup) {
			backup();
		} else {
			restore();
		}
	}

	/**
	 * Writes up to getCount() items. Progress "total" counts every visited position, including
	 * blank items that are skipped.
	 */
	private void backup() {
		int max = store.getCount();
		if (max > 0) {
			store.closeCursor();
			BackupUtils.sendIntProgress(handler, "max", max);
			try {
				store.moveToFirst();
				for (int i = 0; i < max; i++) {
					// The item is read before the cursor advances, so pass i handles position i
					// and the last pass moves the cursor past the end.
					BrowserHistoryItem item = store.getCurrent();
					store.moveToNext();
			        if (item != null && !item.isBlank()) item.writeTo(output, names);
			        // For max 3 this posts total 1, 2, 3, even when some of those items were blank
			        // or null.
			        count = i + 1;
			        BackupUtils.sendIntProgress(handler, "total", count);
				}
			} catch (Exception ex) {
				Log.e(logTag, ex.getMessage(), ex);
				BackupUtils.writeLog(ex.getMessage());
				BackupUtils.sendStringProgress(handler, "error", "unknown");
			}
			store.close();
			try {
				output.close();
			} catch (IOException ex) {
				Log.e(logTag, ex.getMessage(), ex);
				BackupUtils.writeLog(ex.getMessage());
			}
		} else {
			// An empty store with an error message reports that message; without one, "max" and
			// "total" are both posted as 0.
			if(StringUtils.isNotEmpty(store.getErrorMessage())) {
				BackupUtils.sendStringProgress(handler, "error", store.getErrorMessage());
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
				BrowserHistoryItem item = new BrowserHistoryItem(context);
				item.parseFrom((byte[]) tokenizer.nextToken());
				if (!item.isBlank()) store.save(item);
				readCount++;
				BackupUtils.sendIntProgress(handler, "total", readCount);
			}
		}
		BackupUtils.sendIntProgress(handler, "max", 0);
	}
	
	private void restore() {
		// Posts total 0 before anything is read, so progress starts from zero.
		BackupUtils.sendIntProgress(handler, "total", 0);
		
		store.closeCursor();
		// Reads only when the store reports no error message; otherwise the message is posted as
		// "error" and the input is left as it is.
		if(!StringUtils.isNotEmpty(store.getErrorMessage())) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			byte[] buffer = new byte[200];
			int bytes;
			int restored = 0;
			int readCount = 0;
			try {
				while ((bytes = input.read(buffer, 0, buffer.length)) != -1) {
					stream.write(buffer, 0, bytes);
					// The marker check and the tokenizer below both run over everything accumulated
					// so far.
					if (ByteArrayTokenizer.contains(stream.toByteArray(), Constans.END)) {
						ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(stream.toByteArray(),
								Constans.END);
						while (tokenizer.hasMoreTokens()) {
			            	BrowserHistoryItem item = new BrowserHistoryItem(context);
			            	item.parseFrom((byte[])tokenizer.nextToken());
			            	// "restored" counts only successful saves, while readCount counts every
			            	// parsed token, including blank ones.
			            	if(!item.isBlank()) if(store.save(item)) restored++;
			            	readCount++;
			            	BackupUtils.sendIntProgress(handler, "total", readCount);
			            }
			            // The buffer is emptied and any bytes the tokenizer did not consume are
			            // written back, so a record split across two reads is completed by the
			            // next chunk. Bytes still waiting when the input ends without another END
			            // marker are never parsed.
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
			// Posted after the read loop, also after an IOException, so it holds the saves done
			// before the failure.
			BackupUtils.sendIntProgress(handler, "restored", restored);
			try {
				input.close();
			} catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				BackupUtils.writeLog(e.getMessage());
			}
			BackupUtils.sendIntProgress(handler, "max", 0);
		} else {
			BackupUtils.sendStringProgress(handler, "error", store.getErrorMessage());
		}
	}
}
