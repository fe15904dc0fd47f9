package unnamed;

import org.apache.commons.lang.StringUtils;

/**
 * An item counts as empty when its name is empty; the title is not checked.
 */
public class NamedItem {

	private String name;
	
	private String title;
	
	public boolean isEmpty() {
		return StringUtils.isEmpty(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	} 
}
