/*
 * Contract for making a temporary copy of configuration, reading, writing and counting
 * WifiNetworkConfig records, and keeping the last reported error.
 */
package unnamed;

import java.util.List;

public interface SyncController {
    void deleteCopies();

    boolean copyConfigToTemp();

    List<WifiNetworkConfig> getNetworks();

    int writeNetworks(List<WifiNetworkConfig> records);

    int getNetworkCount();

    void reportError(String error);

    String getLastError();
}
