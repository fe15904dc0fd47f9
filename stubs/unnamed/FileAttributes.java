// Stand-in for the root tools library's file permissions, read from the mode column of "ls -l"
// (for example "-rw-rw----").
package unnamed;

public class FileAttributes {
    private final String mode;

    public FileAttributes(String mode) {
        this.mode = mode;
    }

    public String getUserPermissions() {
        return mode.substring(1, 4);
    }

    public String getGroupPermissions() {
        return mode.substring(4, 7);
    }

    public String getOtherPermissions() {
        return mode.substring(7, 10);
    }
}
