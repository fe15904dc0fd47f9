// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

public enum AuthStatus {
	CONNECTED,
	NOT_CONNECTED
}
