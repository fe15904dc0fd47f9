/*
 * Copies preferred-record entries between the data access object and a byte stream on a worker
 * thread, reporting progress to a Handler. The backup flag given at construction picks the
 * direction. Backup walks the preferred cursor and writes each non-blank record to the output.
 * Restore reads the input in small chunks, splits it on the END marker and saves each non-blank
 * parsed record. Each constructor sets only the stream its direction uses, and progress goes out
 * under the keys "max", "total" and, for restore, "restored".
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ApnsPrefRunnable implements Runnable {
    private ApnsDataAccess manager;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    /**
     * Passed unchanged to each record's writeTo during backup; only the output constructor sets
     * it, so it stays null for restore.
     */
    private List<String> packageFilter;
    private boolean backup;
    private final String logTag = "BackupYourMobile-ApnsPrefRun";
    /**
     * Last count of records handled in backup, sent as "total"; it stays 0 when there is nothing
     * to back up, which the empty branch reports.
     */
    private int processed = 0;

    public ApnsPrefRunnable(ApnsDataAccess manager, Handler handler, InputStream input, boolean backup) {
        this.manager = manager;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
    }

    public ApnsPrefRunnable(ApnsDataAccess manager, Handler handler, OutputStream output, boolean backup, List<String> packageFilter) {
        this.manager = manager;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.packageFilter = packageFilter;
    }

    /**
     * Runs in another thread: backs up the records when the backup flag is set, otherwise restores them.
     */
    @Override
    public void run() {
        if (backup)
            backup();
        else
            restore();
    }

    private void backup() {
        int count = manager.getPreferredRecordCount();
        if (count > 0) {
            BackupUtils.sendIntProgress(this.handler, "max", count);
            int current = 0;
            // The count is read before the cursor opens, and the loop performs exactly that many
            // reads, advancing after each one; records that come back null or blank still advance
            // the counter, so "total" reaches "max".
            manager.openPreferredCursor();
            while (current < count) {
                ExtendedRecord rec = manager.readPreferredRecord();
                manager.moveToNextPreferred();
                if (rec != null && !rec.isBlank())
                    rec.writeTo(output, packageFilter);
                current++;
                this.processed = current;
                BackupUtils.sendIntProgress(this.handler, "total", this.processed);
            }
            // The cursor is closed before the output, and the output is closed here once all
            // records are written; a close failure is logged, not rethrown.
            manager.closePreferredCursor();
            try {
                output.close();
            } catch (IOException e) {
                Log.e(logTag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        } else {
            // With no records, count (zero or below) goes out as "max" and the untouched counter 0
            // as "total".
            BackupUtils.sendIntProgress(this.handler, "max", count);
            BackupUtils.sendIntProgress(this.handler, "total", this.processed);
        }
    }

    /**
     * This method is used as restore in earlier versions of this application
     */
    @Deprecated
    private void restoreLegacy() {
        // Reads the whole input into memory in 16 KB reads, then splits it on END in one pass;
        // non-blank tokens are saved through saveRecord rather than savePreferredRecord, and
        // "total" counts every token.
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
        //Restore the records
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
        int readLength = 200; //Bufferoutput size, cant be less than END length
        BackupUtils.sendIntProgress(this.handler, "total", 0);
        ByteArrayOutputStream bufferoutput = new ByteArrayOutputStream();
        // Example: a 200-byte read holding one complete record, its END marker and 60 bytes of the
        // next record yields one token; the bytes reported as remaining are written back after the
        // reset, and the next read is appended to them.
        byte[] byteBuffer = new byte[readLength];
        int length, values = 0, tokens = 0;
        ByteArrayTokenizer tokenizer;
        try {
            while((length = input.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                bufferoutput.write(byteBuffer, 0, length); //append buffer
                // The accumulated bytes are searched for END, so a marker split across two reads is
                // found as soon as its last part arrives.
                if(ByteArrayTokenizer.contains(bufferoutput.toByteArray(), Constans.END)) { //a record is readed
                    tokenizer = new ByteArrayTokenizer(bufferoutput.toByteArray(), Constans.END);
                    while(tokenizer.hasMoreTokens()) {
                        byte [] raw = (byte[]) tokenizer.nextToken();
                        ExtendedRecord rec = new ExtendedRecord();
                        rec.parseFrom(raw);
                        if (!rec.isBlank()) { //the record has information
                            // Only records that savePreferredRecord reports as restored count toward the
                            // "restored" total, while "total" counts every token.
                            boolean restored = manager.savePreferredRecord(rec);
                            if (restored)
                                values++;
                        }
                        tokens++;
                        BackupUtils.sendIntProgress(this.handler, "total", tokens);
                    }
                    bufferoutput.reset(); //empty for next token
                    // Without this copy, the start of any record split across two reads would be
                    // lost.
                    if(tokenizer.getPosition() < tokenizer.getLength()) {
                        byte[] remaining = tokenizer.getRemaining();
                        bufferoutput.write(remaining, 0, remaining.length);
                    }

                }
            }
        } catch(IOException e) {
            Log.e(logTag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        // The restored count goes out even when a read failed midway, covering records saved
        // before the failure; "max" 0 is sent after the input is closed.
        BackupUtils.sendIntProgress(this.handler, "restored", values);
        try {
            input.close();
        } catch (IOException e) {
            Log.e(logTag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        BackupUtils.sendIntProgress(this.handler, "max", 0);
    }
}
