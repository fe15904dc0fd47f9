/*
 * Backs up MMS records from an AccountSource to an output stream, or restores them from an input
 * stream, and reports progress to a Handler under the keys max, total, restored and error. The
 * constructor used decides which stream is set: the InputStream one for restore, the OutputStream
 * one for backup, and run chooses the path from backupMode. Backup walks the store's rows and
 * writes each non-empty record. Restore reads the stream in 200-byte chunks, cuts the bytes into
 * records at Constans.END and saves each one. Both paths poll the application's stop flag between
 * records.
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
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

public class MmsRunTask implements Runnable {
    private final String logTag = "BackupYourMobile-MmsRun";
    private AccountSource store;
    private Handler handler;
    private OutputStream output;
    private InputStream input;
    private boolean backupMode;
    /**
     * Set only by the backup constructor; handed unchanged to each MmsRecord.write call.
     */
    private List<String> selectedNames;
    /**
     * Holds the 1-based index of the last row handled in backup; it stays 0 when the store is
     * empty, and that 0 is then sent as total.
     */
    private int processedCount = 0;
    private Context context;
    public MmsRunTask(AccountSource store, Handler handler, InputStream input, boolean backupMode, Context context) {
        this.store = store;
        this.handler = handler;
        this.input = input;
        this.backupMode = backupMode;
        this.context = context;
    }
    public MmsRunTask(AccountSource store, Handler handler, OutputStream output, boolean backupMode, List<String> selectedNames, Context context) {
        this.store = store;
        this.handler = handler;
        this.output = output;
        this.backupMode = backupMode;
        this.selectedNames = selectedNames;
        this.context = context;
    }
    /**
     * A SecurityException from either path is logged, but the error dialog is shown only on API
     * level 23 (M) and up, so on older devices run sends nothing further for it.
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
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BackupUtils.showAlertDialogOk(context, context.getResources().getString(R.string.error),
                        context.getResources().getString(R.string.permissionsNotGranted));
            }
        }
    }
    private void backup() {
        int max = this.store.getMmsCount();
        if (max > 0) {
            // Must come before getCurrentMms; the store is prepared here, and rows are then
            // read one per loop pass.
            this.store.loadMmsColumns();
            BackupUtils.sendIntProgress(handler, "max", max);
            this.store.moveToFirstMms();
            // The loop runs exactly max times, whatever the rows hold, and it moves the cursor
            // before writing, so a null or empty row is skipped without holding the loop back.
            for (int index = 0; index < max; index++) {
                MmsRecord message = this.store.getCurrentMms();
                this.store.moveToNextMms();
                if ((message != null) && !message.isEmpty())
                    message.write(this.output, this.selectedNames);
                // call the handler to set the current index
                this.processedCount = index + 1;
                // processedCount is updated before the stop check, so a stop leaves that row's
                // total unsent, while closeMms and the output close below still run.
                if (BYMApplication.getMyContext().isStop()) break;
                BackupUtils.sendIntProgress(handler, "total", this.processedCount);
            }
            this.store.closeMms();
            try {
                this.output.close();
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }
        } else {
            // Reached when the count is zero or less; a non-empty store error message is sent in
            // place of the usual pair, which is max 0 then total 0.
            if (StringUtils.isNotEmpty(this.store.getErrorMessage())) {
                BackupUtils.sendStringProgress(handler, "error", this.store.getErrorMessage());
            } else {
                BackupUtils.sendIntProgress(handler, "max", max);
                BackupUtils.sendIntProgress(handler, "total", this.processedCount);
            }
        }
    }

    /**
     * Reads the whole input into memory in 16384-byte chunks, closes it, then splits the bytes at
     * END and saves each non-empty record with replace false. Unlike restore, it counts nothing,
     * ignores the stop flag and sends no restored message, only one total per record and a final
     * max 0.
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
                MmsRecord message = new MmsRecord(context);
                message.parse((byte[]) tokenizer.nextToken());

                if (!message.isEmpty())
                    this.store.saveMms(message, false);
                i++;
                BackupUtils.sendIntProgress(handler, "total", i * 1);
            } while (true);
        }
        BackupUtils.sendIntProgress(handler, "max", 0);
    }
    private void restore() {
        BackupUtils.sendIntProgress(handler, "total", 0);
        this.store.loadMmsColumns();
        // loadMmsColumns may record an error, checked before any input is read; on that path the input
        // stream is not closed and "max" 0 is never sent.
        if (StringUtils.isNotEmpty(this.store.getErrorMessage())) {
            BackupUtils.sendStringProgress(handler, "error", this.store.getErrorMessage());
        } else {
            // The replace flag passed to every saveMms call is true only when getSmsCount is under
            // 10; for example, 9 gives true and 10 gives false.
            boolean replace = (this.store.getSmsCount() < 10);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count = 0;
            int i = 0;
            int length = 0;
            // The chunk size only limits each read; a record longer than 200 bytes builds up in
            // baos over several reads until its END arrives.
            int amount = 200;
            byte[] buff = new byte[amount];
            try {
                while ((length = this.input.read(buff, 0, buff.length)) != -1) {
                    baos.write(buff, 0, length);
                    // All buffered bytes are searched for END; bytes after the last END wait in
                    // baos for the next chunk.
                    byte[] data = baos.toByteArray();
                    if (ByteArrayTokenizer.contains(data, Constans.END)) {
                        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(data, Constans.END);
                        while (tokenizer.hasMoreTokens()) {
                            MmsRecord message = new MmsRecord(context);
                            message.parse((byte[]) tokenizer.nextToken());
                            if (!message.isEmpty() &&
                                    this.store.saveMms(message, replace)) count++;
                            i++;
                            // A stop breaks out before that record's total is sent, and the
                            // matching check after the token loop then leaves the read loop
                            // without resetting baos.
                            if (BYMApplication.getMyContext().isStop()) break;
                            BackupUtils.sendIntProgress(handler, "total", i * 1);
                        }
                        if (BYMApplication.getMyContext().isStop()) break;
                        // Resetting and then writing back only the tokenizer's remaining bytes
                        // keeps just the unfinished tail after the last terminator for the next
                        // chunk to extend.
                        baos.reset();
                        if (tokenizer.getPosition() < tokenizer.getLength()) {
                            byte[] remaining = tokenizer.getRemaining();
                            baos.write(remaining, 0, remaining.length);
                        }
                    }
                }
                // Bytes left over when the stream ends with no closing END are parsed as one last
                // record. A NoSuchElementException from a malformed tail is logged and that record
                // is not counted. This tail neither increases i nor sends a total.
                if (baos.size() > 0 && !BYMApplication.getMyContext().isStop()) {
                    MmsRecord message = new MmsRecord(context);
                    try {
                        message.parse(baos.toByteArray());
                        if (!message.isEmpty() &&
                                this.store.saveMms(message, replace)) count++;
                    } catch (NoSuchElementException ep) {
                        Log.e(this.logTag, ep.getMessage(), ep);
                        BackupUtils.writeLog(ep.getMessage());
                    }
                }
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }
            // endRestore runs whether the loop ended normally, by stop or by an IOException.
            this.store.endRestore();
            // restored carries only the records that saveMms accepted, so empty or rejected
            // records are left out even though they advanced total.
            BackupUtils.sendIntProgress(handler, "restored", count);
            try {
                this.input.close();
            } catch (IOException ioe) {
                Log.e(this.logTag, ioe.getMessage(), ioe);
                BackupUtils.writeLog(ioe.getMessage());
            }
            // Sent last, after the input is closed, to reset the progress maximum.
            BackupUtils.sendIntProgress(handler, "max", 0);
        }
    }
}
