// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

/**
 * The same listener as {@link AuthCallback} under its second name; the client accepts either.
 */
public interface AuthListener extends AuthCallback {
}
