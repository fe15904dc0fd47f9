package unnamed;

import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class that implements the interface Runnable to be used in another thread when you are in the middle
 * the backup and restore mobile APN keys.
 *
 */
public class ApnsRunnable implements Runnable {
    private ApnsDataAccess manager;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private List<String> packageFilter;
    private boolean backup;
    private final String logTag = "BackupYourMobile-ApnsRun";
    private int processed = 0;

    /**
     * Takes the data access, the handler that receives the progress, the InputStream to restore from
     * and the backup flag (true to back up the records, false to restore them).
     */
    public ApnsRunnable(ApnsDataAccess manager, Handler handler, InputStream input, boolean backup) {
        this.manager = manager;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
    }

    public ApnsRunnable(ApnsDataAccess manager, Handler handler, OutputStream output, boolean backup, List<String> packageFilter) {
        this.manager = manager;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.packageFilter = packageFilter;
    }

    @Override
    public void run() {
        if (backup)
            backup();
        else
            restore();
    }

    private void backup() {
        // If the count is zero or less, the data-access error, when present, is reported in place
        // of progress.
        int count = manager.getRecordCount();
        if (count > 0) {
            BackupUtils.sendIntProgress(this.handler, "max", count);
            int current = 0;
            manager.openCursor();
            // When the cursor has no data, nothing is written, but the output is still closed
            // below.
            if (manager.moveToFirst()) {
                while (current < count) {
                    ExtendedRecord rec = manager.readRecord();
                    // The cursor advances before the write, so null or blank records still use up
                    // one of the count slots.
                    manager.moveToNext();
                    if (rec != null && !rec.isBlank())
                        rec.writeTo(output, packageFilter);
                    current++;
                    this.processed = current;
                    BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                }
                // closeCursor runs only when moveToFirst was true, although openCursor was
                // always called.
                manager.closeCursor();
            }
            try {
                output.close();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        } else {
            // The error text is read from the data access, which may have failed while counting.
            if(StringUtils.isNotEmpty(manager.getError()))
                BackupUtils.sendStringProgress(this.handler, "error", manager.getError());
            else {
                BackupUtils.sendIntProgress(this.handler, "max", count);
                // With no error text, the processed count (0 here) is sent under the "error" key,
                // not "total".
                BackupUtils.sendIntProgress(this.handler, "error", this.processed);
            }
        }
    }

    /**
     * This method is used as the restore in earlier versions of this application
     */
    @Deprecated
    private void restoreLegacy() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count;
        byte[] bufRead = new byte[16384];
        try {
            while((count = input.read(bufRead, 0, bufRead.length)) != -1) {
                bos.write(bufRead, 0, count);
            }
            bos.flush();
        } catch(IOException e) {
            Log.e(logTag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        try {
            input.close();
        } catch (IOException e) {
            Log.e(logTag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        //We restore the records
        if (bos != null) {
            byte[] restored = bos.toByteArray();
            ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(restored, Constans.END);
            int readCount = 0;
            while (tokenizer.hasMoreTokens()) {
                byte[] obj = (byte[]) tokenizer.nextToken();
                ExtendedRecord rec = new ExtendedRecord();
                rec.parseFrom(obj);
                if (!rec.isBlank())
                    manager.saveRecord(rec);
                readCount++;
                BackupUtils.sendIntProgress(this.handler, "total", readCount);
            }
        }
        BackupUtils.sendIntProgress(this.handler, "max", 0);
    }

    /**
     * Restores the records from the backup stream chunk by chunk,
     * to avoid memory errors
     */
    private void restore() {
        int readLength = 200; //Output buffer size, cannot be less than the length of END
        BackupUtils.sendIntProgress(this.handler, "total", 0);
        // openCursor must run first, since it may set the error that decides whether anything is
        // read.
        manager.openCursor();
        // Restores only when getError is null or empty.
        if (!StringUtils.isNotEmpty(manager.getError())) {
            ByteArrayOutputStream bufferoutput = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[readLength];
            int length, values = 0, tokens = 0;
            ByteArrayTokenizer tokenizer;
            try {
                while ((length = input.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    bufferoutput.write(byteBuffer, 0, length);  //we join our buffer
                    // The whole joined buffer is checked for END, so a marker split across two
                    // reads is found as soon as it is complete.
                    if (ByteArrayTokenizer.contains(bufferoutput.toByteArray(), Constans.END)) { //we have read a token
                        tokenizer = new ByteArrayTokenizer(bufferoutput.toByteArray(), Constans.END);
                        while (tokenizer.hasMoreTokens()) {
                            byte[] raw = (byte[]) tokenizer.nextToken();
                            ExtendedRecord rec = new ExtendedRecord();
                            rec.parseFrom(raw);///le llego todo el registro
                            if (!rec.isBlank()) { ///le llego algo
                                // saveRecord's result decides which records count in "restored",
                                // while "tokens" counts every record parsed.
                                boolean restored = manager.saveRecord(rec);
                                if (restored)
                                    values++;
                            }
                            tokens++;
                            BackupUtils.sendIntProgress(this.handler, "total", tokens);
                        }
                        // Leftover bytes after the last END are an incomplete record, so they are
                        // carried over into the next round.
                        bufferoutput.reset(); //reset to receive the next token
                        if (tokenizer.getPosition() < tokenizer.getLength()) {
                            byte[] remaining = tokenizer.getRemaining();
                            bufferoutput.write(remaining, 0, remaining.length);  //we enter what's left over to the buffer
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(logTag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
            BackupUtils.sendIntProgress(this.handler, "restored", values);
            try {
                input.close();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
            BackupUtils.sendIntProgress(this.handler, "max", 0);
        } else {
            // On error, the stream is neither read nor closed here, and no "max" message is sent.
            BackupUtils.sendStringProgress(this.handler, "error", manager.getError());
        }
    }
}
