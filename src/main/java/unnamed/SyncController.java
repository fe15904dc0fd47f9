package unnamed;

import java.util.List;

/**
 * Read, apply and track errors for sets of Wi-Fi network configurations.
 */
public interface SyncController {
    void clear();

    boolean isReady();

    List<WifiNetworkConfig> getRecords();

    int applyRecords(List<WifiNetworkConfig> records);

    int getPendingCount();

    void reportError(String error);

    String getLastError();
}
