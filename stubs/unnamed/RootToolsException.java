// Stand-in for the root tools library's exception: root access could not be had.
package unnamed;

public class RootToolsException extends Exception {
    public RootToolsException(String message) {
        super(message);
    }
}
