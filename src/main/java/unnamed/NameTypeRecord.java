/*
 * Holds a name and a type that move between a delimited byte form and memory, and can be rendered
 * as debug text or an HTML table row. parseFrom reads two tokens split on Constans.DELIMITER into
 * this instance, and writeTo emits the matching layout: name, delimiter, type, delimiter, then
 * Constans.END.
 */
package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class NameTypeRecord implements Serializable{
	/**
	 * Kept fixed so serialized instances stay readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 5198200706345855633L;
	
	private String name;
	private String type;
	
	/**
	 * Overwrites both fields of this instance and returns it for chaining, and decodes the bytes
	 * with the platform default charset.
	 */
	public NameTypeRecord parseFrom(byte[] data) {
		ByteArrayTokenizer bt = new ByteArrayTokenizer(data, Constans.DELIMITER);
		name = new String((byte[]) bt.nextToken());
		type = new String((byte[]) bt.nextToken());
		return this;
	}

	/**
	 * A null or empty field writes nothing between its delimiters, so it reads back as an empty
	 * token. Encoding errors are only logged, while write failures are logged and then rethrown
	 * unchecked.
	 */
	public void writeTo(OutputStream os) {
		try {
			if (StringUtils.isNotEmpty(name)) {
				os.write(name.getBytes("UTF-8"));
			}
			os.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(type)) {
				os.write(type.getBytes("UTF-8"));
			}
			os.write(Constans.DELIMITER);
			os.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
		} catch (IOException e){
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
	}

	public boolean isNameEmpty() {
		return StringUtils.isEmpty(name);
	}

	@Override
	public String toString() {
		String s = new StringBuilder()
				.append("name ").append(name).append("\n")
				.append("type ").append(type).append("\n").toString();
		return s;
	}

    public String toTableRow(int index) {
        StringBuilder sb = new StringBuilder();
        // Alternates the row shading: indexes 0 and 2 get a light blue row, while 1 and 3 stay
        // plain.
        if (index%2 == 0) {
            sb.append("<TR style=\"background-color:lightblue;\">");
        } else {
            sb.append("<TR>");
        }
        sb.append("<TD style=\"white-space: nowrap\">");
        sb.append(index);
        sb.append("</TD>");
        sb.append("<TD style=\"white-space: nowrap\">");
        sb.append(name);
        sb.append("</TD>");
        sb.append("<TD style=\"white-space: nowrap\">");
        sb.append(type);
        sb.append("</TD>");
        sb.append("</TR>");
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
