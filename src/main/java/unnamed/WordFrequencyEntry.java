/*
 * Holds five text fields and converts them to and from a delimiter-separated byte record. writeTo
 * emits index, word, frequency, category and notes in that order, each followed by
 * Constans.DELIMITER, then Constans.END; fromBytes reads them back in the same order. isEmpty and
 * toHtmlRow look only at word, and toString reads word and frequency. The field order in the two
 * conversion methods must stay identical, or values land in the wrong fields.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WordFrequencyEntry implements Serializable {

    /**
     * Fixed so that Java serialization keeps this class's stream identity across compatible
     * changes.
     */
    private static final long serialVersionUID = -1407042612784187148L;

    private String index;
    private String word;
    private String frequency;
    private String category;
    private String notes;

    /**
     * Fills this object from one record and returns this, so it can be chained after the
     * constructor. nextToken returns Object, hence the byte[] cast, and new String(byte[]) decodes
     * with the platform default charset. The five assignments must keep the order writeTo uses.
     */
    public WordFrequencyEntry fromBytes(byte[] bytes) {

        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(bytes, Constans.DELIMITER);

        index = new String((byte[]) tokenizer.nextToken());
        word = new String((byte[]) tokenizer.nextToken());
        frequency = new String((byte[]) tokenizer.nextToken());
        category = new String((byte[]) tokenizer.nextToken());
        notes = new String((byte[]) tokenizer.nextToken());

        return this;
    }

    /**
     * Writes five fields, each followed by a delimiter, then one END marker. A null or empty field
     * writes nothing before its delimiter, so the field count stays at five and fromBytes stays
     * aligned. The includes list is not read here. I/O errors are logged and thrown.
     */
    public void writeTo(OutputStream outputStream, List<String> includes) {

        try {

            if (StringUtils.isNotEmpty(index)) {
                outputStream.write(index.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(word)) {
                outputStream.write(word.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(frequency)) {
                outputStream.write(frequency.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(category)) {
                outputStream.write(category.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(notes)) {
                outputStream.write(notes.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            outputStream.write(Constans.END);

        } catch (UnsupportedEncodingException e) {
            // An encoding error is only logged, so writeTo returns normally and the stream may
            // already hold part of the record.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            // Any other I/O failure is logged and then rethrown unchecked, which stops the write.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Only word decides: an entry with index, frequency and notes set but a null or empty word
     * counts as empty.
     */
    public boolean isEmpty() {

        return StringUtils.isEmpty(word);
    }

    public String toString() {

        StringBuilder text = new StringBuilder();

        text.append("word").append(" ").append(word).append("\n");
        text.append("frequency").append(" ").append(frequency).append("\n");

        return text.toString();

    }

    /**
     * Builds two cells, rowNumber and word; even numbers, 0 included, get a light blue background.
     * A null word prints as the text null, because it is appended without a check.
     */
    public String toHtmlRow(int rowNumber, Context context) {

        StringBuilder row = new StringBuilder();

        if (rowNumber % 2 == 0) {
            row.append("<TR style=\"background-color:lightblue;\">");
        } else {
            row.append("<TR>");
        }

        row.append("<TD style=\"white-space: nowrap\">").append(rowNumber).append("</TD>");
        row.append("<TD style=\"white-space: nowrap\">").append(word).append("</TD>");
        row.append("</TR>");

        return row.toString();

    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
