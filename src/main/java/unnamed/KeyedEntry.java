/*
 * Holds a key with a label and note. An entry counts as empty when its key is null or zero-length,
 * and isBlankEntry applies the same test to another entry, treating null as blank.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class KeyedEntry {
  
	private String key;

	private String label;

	private String note;

	public boolean isEmpty() {
		return StringUtils.isEmpty(key);
	}
	
	public boolean isBlankEntry(KeyedEntry entry) {
		return entry==null || StringUtils.isEmpty(entry.key);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
