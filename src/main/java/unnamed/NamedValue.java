/*
 * Holds a name, a value and an extra string, reports blank when name and value are both null or
 * empty, and renders name and value as two HTML table cells.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class NamedValue {

	private String name;
	private String value;
	/**
	 * The extra field is ignored by isBlank and appendCells.
	 */
	private String extra;

	public boolean isBlank() {
		return StringUtils.isEmpty(name) && StringUtils.isEmpty(value);
	}

	/**
	 * Name and value.
	 */
	public void appendCells(StringBuilder sb) {
		// Values are appended as-is, a null shows as "null", and the caller supplies the <TR>.
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(name);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(value);
		sb.append("</TD>");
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

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
