/*
 * Exception based on AccountException, built empty, from a Throwable cause, or from an
 * ErrorResponse passed to the parent constructor.
 */
package unnamed;

public class CloudException extends AccountException {

    public CloudException() {}

    public CloudException(final Throwable throwable) { super(throwable); }

    public CloudException(final ErrorResponse errorResponse) {
        super(errorResponse);
    }

}
