/*
 * Backs up or restores user dictionary entries through a DictionaryGateway and reports progress to
 * a Handler under the keys max, total, restored and error. Backup walks the gateway's entries one
 * by one and writes each non-empty WordFrequencyEntry to the output, filtered by the word list
 * given to the backup constructor. Restore reads the input in small chunks, splits it into records
 * at the Constans.END marker and saves each non-empty entry, counting only the saves that succeed.
 * Both paths stop early when the application's stop flag is set.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserDictionaryTask implements Runnable {
    private DictionaryGateway dictionary;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private final String tag = "BackupYourMobile-" + "UserDictionaryRun";
    private boolean backup;
    private int processedCount = 0;
    /**
     * Set only by the backup constructor; the restore constructor leaves it null.
     */
    private List<String> wordFilter;

    public UserDictionaryTask(DictionaryGateway dictionary, Handler handler, InputStream input, boolean backup) {
        this.dictionary = dictionary;
        this.handler = handler;
        this.input = input;
        this.backup = backup;

    }

    public UserDictionaryTask(DictionaryGateway dictionary, Handler handler, OutputStream output, boolean backup, List<String> useList) {
        this.dictionary = dictionary;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.wordFilter = useList;
    }

    public void run() {
        if (backup) {
            backup();
        } else {
            restoreStreaming();
        }
    }

    /**
     * The gateway is opened only after loadColumns reports no status. It is read with read then
     * next, so each pass takes the current entry and then advances, and at most count entries are
     * read.
     */
    private void backup() {

        WordFrequencyEntry word;
        int count = dictionary.count();

        if (count > 0) {

            dictionary.loadColumns();
            if (StringUtils.isNotEmpty(dictionary.getStatus())) {
                BackupUtils.sendStringProgress(handler, "error", dictionary.getStatus());
            } else {

                int i = 0;
                BackupUtils.sendIntProgress(handler, "max", count);
                dictionary.open();
                while (i < count) {
                    word = dictionary.read();
                    dictionary.next();
                    if ((word != null) && (!word.isEmpty())) {
                        word.writeTo(output, wordFilter);
                    }
                    i++;
                    processedCount = i;
                    if (BYMApplication.getMyContext().isStop()) {
                        break;
                    }
                    BackupUtils.sendIntProgress(handler, "total", processedCount);
                }
                // The gateway and the output are closed after a full pass and after a stop alike.
                dictionary.close();

                try {
                    output.close();
                } catch (IOException e) {
                    if (BackupUtils.isOutOfSpaceError(e)) {
                    }
                    Log.e(tag, e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                    // A close failure is also sent to the handler as an error, while the restore
                    // paths only log theirs.
                    BackupUtils.sendStringProgress(handler, "error", e.getMessage());
                }

            }
        } else {
            // An empty dictionary with no status reports max as the count and total as 0.
            if (StringUtils.isNotEmpty(dictionary.getStatus())) {
                BackupUtils.sendStringProgress(handler, "error", dictionary.getStatus());
            } else {
                BackupUtils.sendIntProgress(handler, "max", count);
                BackupUtils.sendIntProgress(handler, "total", processedCount);
            }
        }
    }

    /**
     * Reads the whole input into memory in 16 KB chunks before parsing. It then saves every
     * non-empty record and sends total after each one, with no stop check and no restored count.
     */
    @Deprecated
    private void restoreFromBuffer() {

        final int BYTE8 = 16384;
        int read = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[BYTE8];

        try{

            while ((read = input.read(buf, 0, buf.length)) != -1) {
                output.write(buf, 0, read);
            }
            output.flush();

        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        try {
            input.close();
        } catch (IOException e) {
            Log.e(tag, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        if (output != null) {
            byte[] record;
            ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(output.toByteArray(), Constans.END);
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                record = (byte[]) tokenizer.nextToken();
                WordFrequencyEntry word = new WordFrequencyEntry();
                word.fromBytes(record);
                if (!word.isEmpty()) {
                    dictionary.save(word);
                }
                i++;
                BackupUtils.sendIntProgress(handler, "total", i);
            }
        }

        BackupUtils.sendIntProgress(handler, "max", 0);
    }

    private void restoreStreaming() {

        // Only the unparsed tail after the last marker is carried from one 200-byte read to the
        // next.
        final int BYTE8 = 200;
        int read = 0;
        // wordCount counts successful saves and becomes restored; i counts every record parsed,
        // empty ones included, and drives total. Example: three records, one empty and one failing
        // to save, give total 3 and restored 1.
        int wordCount = 0;
        int i = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[BYTE8];
        BackupUtils.sendIntProgress(handler, "total", wordCount);

        dictionary.loadColumns();
        if (StringUtils.isNotEmpty(dictionary.getStatus())) {
            BackupUtils.sendStringProgress(handler, "error", dictionary.getStatus());
        } else {

            try {
                while ((read = input.read(buf, 0, buf.length)) != -1) {
                    output.write(buf, 0, read);
                    // The check looks at all bytes read so far, so a marker split across two
                    // reads is found.
                    if (ByteArrayTokenizer.contains(output.toByteArray(), Constans.END)) {
                        byte[] record;
                        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(output.toByteArray(), Constans.END);
                        while (tokenizer.hasMoreTokens()) {
                            record = (byte[]) tokenizer.nextToken();
                            WordFrequencyEntry word = new WordFrequencyEntry();
                            word.fromBytes(record);
                            if (!word.isEmpty()) {
                                boolean result = dictionary.save(word);
                                if (result) {
                                    wordCount++;
                                }
                            }
                            i++;
                            if (BYMApplication.getMyContext().isStop()) {
                                break;
                            }
                            BackupUtils.sendIntProgress(handler, "total", i);
                        }
                        // The stop check is repeated to leave the read loop as well, since the
                        // inner break only ends the record loop; bytes not yet parsed are then
                        // dropped.
                        if (BYMApplication.getMyContext().isStop()) {
                            break;
                        }
                        // Clearing and then writing back the tail means each record is parsed
                        // once, and a partial record waits for the next chunk.
                        output.reset();
                        if (tokenizer.getPosition() < tokenizer.getLength()) {
                            // remaining bytes
                            byte[] remain = tokenizer.getRemaining();
                            output.write(remain, 0, remain.length);
                        }
                    }
                }

            } catch (IOException e) {
                Log.e(tag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

            // restored is sent even after a read error or a stop, with the count saved so far.
            BackupUtils.sendIntProgress(handler, "restored", wordCount);

            try {
                input.close();
            } catch (IOException e) {
                Log.e(tag, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

            // max 0 is sent last, after the input is closed.
            BackupUtils.sendIntProgress(handler, "max", 0);

        }

    }

}
