package unnamed;

/**
 * One mounted storage of the device, as AppPaths lists it.
 */
public class StorageVolume {

    public final String path;
    public final boolean internal;
    public final boolean readOnly;
    public final boolean removable;

    public StorageVolume(String path, boolean internal, boolean readOnly, boolean removable) {
        this.path = path;
        this.internal = internal;
        this.readOnly = readOnly;
        this.removable = removable;
    }

    public String getDescription() {
        return internal ? "Internal storage" : removable ? "SD card" : "External storage";
    }
}
