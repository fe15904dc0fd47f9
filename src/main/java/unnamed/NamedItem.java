package unnamed;

import org.apache.commons.lang.StringUtils;

/**
 * An event reminder. It counts as empty when its minutes are empty; the method is not checked.
 */
public class NamedItem {

	private String minutes;
	
	private String method;
	
	public boolean isEmpty() {
		return StringUtils.isEmpty(minutes);
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	} 
}
