/*
 * Contract for counting, cursor-style iteration, reading and saving KeyValueEntry rows;
 * SystemSettingsStore implements it over the system settings table.
 */
package unnamed;

public interface SystemSettingsGateway {
    int count();

    void loadColumns();

    boolean open();

    KeyValueEntry read();

    boolean next();

    boolean close();

    String getStatus();

    boolean save(KeyValueEntry entry);

}
