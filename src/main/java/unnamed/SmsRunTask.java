/*
 * Backs up SMS messages from an AccountSource to an output stream, or restores them from an input
 * stream, and reports progress to a Handler under max, total, restored and error. The constructor
 * used decides which stream is set, and run chooses the path from backupMode. Backup writes each
 * non-empty message row by row. Restore reads 200-byte chunks and splits the buffered bytes at END
 * or END_SAFE, depending on the recorded SMS backup version. It saves each parsed message and ends
 * with endRestore on the store. Both paths poll the application's stop flag between messages.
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
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

public class SmsRunTask implements Runnable {
    private final String logTag = "BackupYourMobile-SmsRun";
    private AccountSource store;
    private Handler handler;
    private OutputStream output;
    private InputStream input;
    private boolean backupMode;
    /**
     * The 1-based index of the last row handled in backup; it stays 0 when nothing is read and is
     * then sent as total.
     */
    private int processedCount = 0;
    private Context context;
    public SmsRunTask(AccountSource store, Handler handler, InputStream input, boolean backupMode, Context context) {
        this.store = store;
        this.handler = handler;
        this.input = input;
        this.backupMode = backupMode;
        this.context = context;
    }
    public SmsRunTask(AccountSource store, Handler handler, OutputStream output, boolean backupMode, Context context) {
        this.store = store;
        this.handler = handler;
        this.output = output;
        this.backupMode = backupMode;
        this.context = context;
    }
    /**
     * A SecurityException from either path is logged and turned into an error message that joins
     * the SMS permission text and the general permission text with a newline.
     */
    public void run() {
        try {
            if (this.backupMode) {
                backup();
            } else {
                restore();
            }
        } catch (SecurityException e) {
            BackupUtils.logException(e);
            BackupUtils.sendStringProgress(handler, "error", context.getResources().getString(R.string.permissionsNotGrantedSms) + "\n" + context.getResources().getString(R.string.permissionsNotGranted));
        }
    }
    private void backup() {
        int max = this.store.getSmsCount();
        if (max > 0) {
            this.store.loadSmsColumns();
            BackupUtils.sendIntProgress(handler, "max", max);
            this.store.moveToFirstSms();
            // The loop runs max times and moves the cursor before writing, so each pass reads a
            // different row even when the message is skipped as empty.
            for (int index = 0; index < max; index++) {
                SmsMessage message = this.store.getCurrentSms();
                this.store.moveToNextSms();
                if (!message.isEmpty())
                    message.write(this.output);
                // call the handler to set the current index
                this.processedCount = index + 1;
                // A stop ends the loop after processedCount is updated but before that total is
                // sent; closeSms and the output close still follow.
                if (BYMApplication.getMyContext().isStop()) break;
                BackupUtils.sendIntProgress(handler, "total", this.processedCount);
            }
            this.store.closeSms();
            try {
                this.output.close();
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }
        } else {
            // Reached when the count is zero or less; a store error message takes priority over
            // the plain max 0 then total 0 report.
            if (StringUtils.isNotEmpty(this.store.getErrorMessage())) {
                BackupUtils.sendStringProgress(handler, "error", this.store.getErrorMessage());
            } else {
                BackupUtils.sendIntProgress(handler, "max", max);
                BackupUtils.sendIntProgress(handler, "total", this.processedCount);
            }
        }
    }

    /**
     * Loads the whole input into memory in 16384-byte chunks, closes it, and saves each non-empty
     * message split at END with replace false. It keeps no count, ignores stop and sends only a
     * total per message and a final max 0.
     */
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
            Log.e("BackupYourMobile", ioe.getMessage(), ioe);
            BackupUtils.writeLog(ioe.getMessage());
        }
        if (baos != null) {
            ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
            int i = 0;
            do {
                if (!tokenizer.hasMoreTokens())
                    break;
                SmsMessage message = new SmsMessage();
                message.parse((byte[])tokenizer.nextToken());
                if (!message.isEmpty())
                    this.store.saveSms(message, false);
                i++;
                BackupUtils.sendIntProgress(handler, "total", i * 1);
            } while (true);
        }
        BackupUtils.sendIntProgress(handler, "max", 0);
    }

    private void restore() {
        BackupUtils.sendIntProgress(handler, "total", 0);
        // loadSmsColumns runs first; an error it leaves makes restore report that error and return
        // without reading, closing input or sending "max" 0.
        this.store.loadSmsColumns();
        if (StringUtils.isNotEmpty(this.store.getErrorMessage())) {
            BackupUtils.sendStringProgress(handler, "error", this.store.getErrorMessage());
        } else {
            // replace is true only when the store already holds fewer than 10 SMS; for example, 9
            // gives true and 10 gives false. The same value is passed to every saveSms call.
            boolean replace = (this.store.getSmsCount() < 10);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            SmsMessage message;
            int count = 0;
            int i = 0;
            int length = 0;
            // The chunk size only limits each read; longer messages build up in baos until their
            // terminator arrives.
            int amount = 200;
            byte[] buff = new byte[amount];
            try {
                while ((length = this.input.read(buff, 0, buff.length)) != -1) {
                    baos.write(buff, 0, length);
                    // Version 0 files are split at END and any other version at END_SAFE. The
                    // version is read once for the contains check and again when the tokenizer is
                    // built, so both use the same terminator only if it doesn't change between the
                    // two reads.
                    if (BYMApplication.getMyContext().getSmsBackupVersion() == 0 ?
                            ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END) :
                            ByteArrayTokenizer.contains(baos.toByteArray(), Constans.END_SAFE)) {
                        ByteArrayTokenizer tokenizer;
                        if (BYMApplication.getMyContext().getSmsBackupVersion() == 0) {
                            tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END);
                        } else {
                            tokenizer = new ByteArrayTokenizer(baos.toByteArray(), Constans.END_SAFE);
                        }
                        while (tokenizer.hasMoreTokens()) {
                            message = new SmsMessage();
                            // A NoSuchElementException while parsing replaces the message with a
                            // fresh SmsMessage, dropping any partly filled fields before the
                            // isEmpty check. The loop then goes on with the next token.
                            try {
                                message.parse((byte[]) tokenizer.nextToken());
                            } catch (NoSuchElementException ep) {
                                message = new SmsMessage();
                                Log.e(this.logTag, ep.getMessage(), ep);
                                BackupUtils.writeLog(ep.getMessage());
                            }
                            if (!message.isEmpty() &&
                                    this.store.saveSms(message, replace)) count++;
                            i++;
                            // The stop check comes after i is increased, so the stopped message's
                            // total is never sent. The check after the token loop then leaves the
                            // read loop.
                            if (BYMApplication.getMyContext().isStop()) break;
                            BackupUtils.sendIntProgress(handler, "total", i * 1);
                        }
                        if (BYMApplication.getMyContext().isStop()) break;
                        // Only the bytes the tokenizer reports as remaining after the last
                        // terminator are written back, so the next chunk continues that unfinished
                        // message.
                        baos.reset();
                        if (tokenizer.getPosition() < tokenizer.getLength()) {
                            byte[] remaining = tokenizer.getRemaining();
                            baos.write(remaining, 0, remaining.length);
                        }
                    }
                }
                // A tail with no closing terminator is parsed as a final message. Unlike the MMS
                // path, it increases i and sends a total even when parsing fails or the message is
                // empty.
                if (baos.size() > 0 && !BYMApplication.getMyContext().isStop()) {
                    message = new SmsMessage();
                    try {
                        message.parse(baos.toByteArray());
                    } catch (NoSuchElementException ep) {
                        message = new SmsMessage();
                        Log.e(this.logTag, ep.getMessage(), ep);
                        BackupUtils.writeLog(ep.getMessage());
                    }
                    if (!message.isEmpty() &&
                            this.store.saveSms(message, replace)) count++;
                    i++;
                    BackupUtils.sendIntProgress(handler, "total", i * 1);
                }
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }

            // endRestore runs after normal end, a stop or an IOException, before the restored count
            // is sent.
            this.store.endRestore();
            // restored counts only the messages saveSms accepted, which may be fewer than the last
            // total sent.
            BackupUtils.sendIntProgress(handler, "restored", count);
            try {
                this.input.close();
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }
            // Sent last, after the input close, to reset the progress maximum to zero.
            BackupUtils.sendIntProgress(handler, "max", 0);
        }
    }
}
