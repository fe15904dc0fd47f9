// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

/**
 * A signed-in session, handed from the auth client to {@link CloudClient}.
 */
public class AuthSession {
}
