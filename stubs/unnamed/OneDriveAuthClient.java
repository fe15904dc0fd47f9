// Stand-in for the OneDrive client library (and its sign-in server), which can't be had here.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain sign-in: login always connects and is remembered in a preferences flag until logout;
 * initialize connects only while that flag is set. Listeners are called back at once.
 */
public class OneDriveAuthClient {

	private static final String SIGNED_IN = "signed_in";

	private final SharedPreferences prefs;

	public OneDriveAuthClient(Context context, String clientId) {
		this.prefs = context.getSharedPreferences("onedrive_stub_auth", Context.MODE_PRIVATE);
	}

	public void initialize(Iterable<String> scopes, AuthCallback listener) {
		if (prefs.getBoolean(SIGNED_IN, false)) {
			listener.onAuthComplete(AuthStatus.CONNECTED, new AuthSession(), null);
		} else {
			listener.onAuthComplete(AuthStatus.NOT_CONNECTED, null, null);
		}
	}

	public void login(Activity activity, Iterable<String> scopes, AuthCallback listener) {
		prefs.edit().putBoolean(SIGNED_IN, true).apply();
		listener.onAuthComplete(AuthStatus.CONNECTED, new AuthSession(), null);
	}

	public void logout(AuthCallback listener) {
		prefs.edit().remove(SIGNED_IN).apply();
		listener.onAuthComplete(AuthStatus.NOT_CONNECTED, null, null);
	}
}
