package unnamed;

/**
 * Named settings holding Preference2 values, with a boolean shortcut; changes are kept by save.
 */
public interface SettingsStore {

	/**
	 * Returns the value of the specified property.
	 */
	Preference2 get(String property);

  /**
   * Clears all properties.
   */
  void clear();
  
	/**
	 * Stores the specified property.
	 */
	void put(String property, Preference2 value);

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
