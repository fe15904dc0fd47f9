package unnamed;

/**
 * Named settings holding KeyValueEntry values, with a boolean shortcut; changes are kept by save.
 */
public interface SettingsStore {

	/**
	 * Returns the value of the specified property.
	 */
	KeyValueEntry get(String property);

  /**
   * Clears all properties.
   */
  void clear();
  
	/**
	 * Stores the specified property.
	 */
	void put(String property, KeyValueEntry value);

	/**
	 * Stores the specified boolean property.
	 */
	void putFlag(String property, boolean enabled);
	
  /**
   * Removes the value of the specified property.
   */
  void remove(String property);

	/**
	 * Saves the current settings.
	 */
	void save();

}
