// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

/**
 * Receives the outcome of initialize, login and logout on {@link OneDriveAuthClient}.
 */
public interface AuthCallback {

	void onAuthComplete(AuthStatus status, AuthSession session, Object userState);

	void onAuthError(AuthError error, Object userState);
}
