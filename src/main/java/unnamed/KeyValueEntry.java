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

/**
 * One stored entry made of rowId, name and value. It is read and written as delimiter-separated
 * bytes. Equality and hashing depend on name only.
 */
public class KeyValueEntry implements Serializable {

    private static final long serialVersionUID = 410737478421762711L;

    private String rowId;
    private String name;
    private String value;

    /**
     * Fills this instance from one record and returns it, so it can be chained after the
     * constructor. Tokens are taken in the order rowId, name, value, which is the order writeTo
     * uses.
     */
    public KeyValueEntry fromBytes(byte[] bytes) {

        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(bytes, Constans.DELIMITER);

        rowId = new String((byte[]) tokenizer.nextToken());
        name = new String((byte[]) tokenizer.nextToken());
        value = new String((byte[]) tokenizer.nextToken());

        return this;
    }

    /**
     * Writes rowId, name and value, each followed by a delimiter, then one END marker. A null or
     * empty field writes nothing before its delimiter, so the field count stays fixed at three.
     * The includes list is not read here. I/O errors are logged and thrown.
     */
    public void writeTo(OutputStream outputStream, List<String> includes) {

        try {

            if (StringUtils.isNotEmpty(rowId)) {
                outputStream.write(rowId.getBytes("UTF-8"));
            }

            // This delimiter is written even when rowId is empty, so fromBytes still finds name in
            // the second slot.
            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(name)) {
                outputStream.write(name.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            if (StringUtils.isNotEmpty(value)) {
                outputStream.write(value.getBytes("UTF-8"));
            }

            outputStream.write(Constans.DELIMITER);
            outputStream.write(Constans.END);

        } catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * An entry counts as empty when both name and value are null or "", whatever its rowId.
     */
    public boolean isEmpty() {

        return StringUtils.isEmpty(name) && StringUtils.isEmpty(value);

    }

    public boolean isEmptyEntry(KeyValueEntry entry) {

        return StringUtils.isEmpty(entry.name) && StringUtils.isEmpty(entry.value);

    }

    /**
     * Two entries are equal when the argument is non-empty and its name equals this name. rowId and
     * value are ignored.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof KeyValueEntry) {

            boolean isEmpty = isEmptyEntry((KeyValueEntry) o);
            if (!isEmpty) {
                KeyValueEntry entry = (KeyValueEntry) o;
                return entry.name.equals(this.name);
            }

        }

        return false;

    }

    @Override
    public int hashCode() {

        // Follows equals by hashing name only. Empty entries all hash to 0.
        return !isEmptyEntry(this) ? name.hashCode() : 0;

    }

    public String toString() {

        StringBuilder text = new StringBuilder();

        text.append("name").append(" ").append(name).append("\n");
        text.append("value").append(" ").append(value).append("\n");

        return text.toString();

    }

    /**
     * Even row numbers get a light blue background, so rows alternate in colour. Name and value
     * are added without escaping. The context parameter is not used.
     */
    public String toHtmlRow(int rowNumber, Context context) {

        StringBuilder row = new StringBuilder();

        if (rowNumber % 2 == 0) {
            row.append("<TR style=\"background-color:lightblue;\">");
        } else {
            row.append("<TR>");
        }

        row.append("<TD style=\"white-space: nowrap\">").append(rowNumber).append("</TD>");
        row.append("<TD style=\"white-space: nowrap\">").append(name).append("</TD>");
        row.append("<TD style=\"white-space: nowrap\">").append(value).append("</TD>");
        row.append("</TR>");

        return row.toString();

    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
