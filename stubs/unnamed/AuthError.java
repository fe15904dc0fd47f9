// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

/**
 * A sign-in failure; callers read only its message.
 */
public class AuthError extends Exception {

	public AuthError(String message) {
		super(message);
	}
}
