/*
 * An AccountException that can carry an Intent; when an Intent is set, getMessage returns a fixed
 * prompt to re-enter credentials instead of the superclass message.
 */
package unnamed;

import android.content.Intent;

public class CredentialsRequiredException extends AccountException {

    private Intent intent;

    public CredentialsRequiredException() {
    }

    public CredentialsRequiredException(Intent intent) {
        this.intent = intent;
    }

    public CredentialsRequiredException(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public CredentialsRequiredException(String detailMessage) {
        super(detailMessage);
    }

    public CredentialsRequiredException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public String getMessage() {
        // Only the Intent constructor sets intent, so an exception built any other way reports the
        // superclass message.
        return intent != null ? "User needs to (re)enter credentials." : super.getMessage();
    }
}
