/*
 * Holds twelve text attributes and converts them to and from a byte record. write emits each field
 * as UTF-8 followed by Constans.DELIMITER, then Constans.END, and parse reads the twelve tokens
 * back in the same order into this instance. Every field is a String, so no numeric conversion
 * happens, and a null field is written as zero bytes just like an empty one. toString and
 * toTableRow give debug and HTML views of a subset of the fields, while isTitleEmpty and
 * hasSystemId test two of them.
 */
package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * Java serialization with this fixed serialVersionUID is separate from the delimited layout of
 * parse and write. Changing the fields affects each format on its own terms.
 */
public class LibraryEntry implements Serializable {

	private static final long serialVersionUID = 2946465578349408375L;
	
	private String id;
	private String title;
	private String autoAdd;
	private String accountName;
	private String accountType;
	private String sourceId;
	private String deleted;
	private String favorites;
	private String readOnly;
	private String visible;
	private String notes;
	private String systemId;
	
	/**
	 * Assigns all twelve fields in declaration order, which must match the order used in write.
	 * Unlike BackupRecord.parse there is no numeric parsing, and the instance itself is returned.
	 */
	public LibraryEntry parse(byte[] record) {

		ByteArrayTokenizer delimitedRecord = new ByteArrayTokenizer(record, Constans.DELIMITER);

		this.id = new String((byte[]) delimitedRecord.nextToken());
		this.title = new String((byte[]) delimitedRecord.nextToken());
		this.autoAdd = new String((byte[]) delimitedRecord.nextToken());
		this.accountName = new String((byte[]) delimitedRecord.nextToken());
		this.accountType = new String((byte[]) delimitedRecord.nextToken());
		this.sourceId = new String((byte[]) delimitedRecord.nextToken());
		this.deleted = new String((byte[]) delimitedRecord.nextToken());
		this.favorites = new String((byte[]) delimitedRecord.nextToken());
		this.readOnly = new String((byte[]) delimitedRecord.nextToken());
		this.visible = new String((byte[]) delimitedRecord.nextToken());
		this.notes = new String((byte[]) delimitedRecord.nextToken());
		this.systemId = new String((byte[]) delimitedRecord.nextToken());		
		
		return this;
	}
	
	/**
	 * Each value is followed by DELIMITER even when null or empty, which keeps all twelve
	 * positions fixed for parse. The record ends with END, whereas BackupRecord ends with
	 * END_SAFE.
	 */
	public void write(OutputStream out) {
		
		try {		
			// write id
			if (StringUtils.isNotEmpty(this.id)) {
				out.write(this.id.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write title
			if (StringUtils.isNotEmpty(this.title)) {
				out.write(this.title.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write autoAdd
			if (StringUtils.isNotEmpty(this.autoAdd)) {
				out.write(this.autoAdd.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write accountName
			if (StringUtils.isNotEmpty(this.accountName)) {
				out.write(this.accountName.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write accountType
			if (StringUtils.isNotEmpty(this.accountType)) {
				out.write(this.accountType.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);

			// write sourceId
			if (StringUtils.isNotEmpty(this.sourceId)) {
				out.write(this.sourceId.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write deleted
			if (StringUtils.isNotEmpty(this.deleted)) {
				out.write(this.deleted.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write favorites
			if (StringUtils.isNotEmpty(this.favorites)) {
				out.write(this.favorites.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write readOnly
			if (StringUtils.isNotEmpty(this.readOnly)) {
				out.write(this.readOnly.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write visible
			if (StringUtils.isNotEmpty(this.visible)) {
				out.write(this.visible.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write notes
			if (StringUtils.isNotEmpty(this.notes)) {
				out.write(this.notes.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write systemId
			if (StringUtils.isNotEmpty(this.systemId)) {
				out.write(this.systemId.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// END comes after the twelfth DELIMITER, so a full record ends with a delimiter
			// followed by the marker.
			out.write(Constans.END);
			
		} catch (UnsupportedEncodingException e) {
			// Encoding errors are logged and not rethrown, while an IOException is logged and
			// rethrown unchecked, so a failed write reaches the caller.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * True when title is null or empty, the same test isEmptyRecord applies in BackupRecord.
	 */
	public boolean isTitleEmpty() {
		return StringUtils.isEmpty(this.title);
	}
	
	/**
	 * True only when systemId is non-null and non-empty. StringUtils.isEmpty does not trim, so a
	 * single space " " counts as present.
	 */
	public boolean hasSystemId() {
		return !StringUtils.isEmpty(this.systemId);
	}
		
	/**
	 * Debug text with one line per field; accountName, accountType and sourceId are left out.
	 */
	@Override
	public String toString() {
		
		// Each piece ends with a newline, so the result has nine lines, and a null field shows as,
		// for example, "notes null".
		String id     = "id " + this.id + "\n";
		String title  = "title " + this.title + "\n";
		String autoAdd  = "autoAdd " + this.autoAdd + "\n";
		String deleted = "deleted " + this.deleted + "\n";
		String favorites = "favorites " + this.favorites + "\n";
		String readOnly = "readOnly " + this.readOnly + "\n";
		String visible = "visible " + this.visible + "\n";
		String notes = "notes " + this.notes + "\n";
		String systemId = "systemId " + this.systemId + "\n";
		
		
		
		return id + title + autoAdd + deleted + favorites + readOnly + visible + notes + systemId;
	}

	/**
	 * HTML row without an index or striping, and with no escaping; null fields print as "null".
	 * The columns follow toString rather than the stored order and leave out id, accountName, accountType
	 * and sourceId.
	 */
	public String toTableRow() {
		StringBuilder record = new StringBuilder();
		
		// Cells are appended directly from the fields, so their order here is the only thing that
		// aligns them with the headers of the enclosing table.
		record.append("<TR>");
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(title);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(autoAdd);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(deleted);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(favorites);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(readOnly);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(visible);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(notes);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(systemId);
		record.append("</TD>");
				
		record.append("</TR>");
		
		return record.toString();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAutoAdd() {
		return autoAdd;
	}

	public void setAutoAdd(String autoAdd) {
		this.autoAdd = autoAdd;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getFavorites() {
		return favorites;
	}

	public void setFavorites(String favorites) {
		this.favorites = favorites;
	}

	public String getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}			
}
