/*
 * Holds a value with a label; equals and hashCode look only at the value and ignore the label, and
 * appendTo writes only the value into a builder the caller owns.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class LabeledValue {
  
	private String value;

	private String label;

	public boolean isEmpty() {
		return StringUtils.isEmpty(value);
	}
	
	public boolean isBlankEntry(LabeledValue entry) {
		return entry==null || StringUtils.isEmpty(entry.value);
	}
	
	public void appendTo(StringBuilder sb) {
		sb.append(value);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==this) return true;
		if(!(obj instanceof LabeledValue)) return false;
		// A blank entry equals nothing but itself, since a blank argument returns
		// false.
		return !isBlankEntry((LabeledValue)obj) && ((LabeledValue)obj).value.equals(value);
	}
	
	@Override
	public int hashCode() {
		// Blank entries hash to 0, which avoids dereferencing a null value; equal non-blank
		// entries share their value's hash, which keeps hashCode consistent with equals.
		return isBlankEntry(this) ? 0:value.hashCode();
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
