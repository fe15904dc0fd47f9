// Stand-in for the Orange cloud storage client library and its service, which can't be had here.
package unnamed;

/**
 * Base of the library's account and cloud failures.
 */
public class AccountException extends Exception {

    public AccountException() {}

    public AccountException(final Throwable throwable) { super(throwable); }

    public AccountException(final ErrorResponse errorResponse) {}

    public AccountException(final String detailMessage) { super(detailMessage); }

    public AccountException(final String detailMessage, final Exception e) { super(detailMessage, e); }

}
