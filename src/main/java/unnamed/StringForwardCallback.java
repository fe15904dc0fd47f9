/*
 * Success handler that passes the received String response unchanged to the wrapped
 * ResultCallback.
 */
package unnamed;

class StringForwardCallback implements SuccessCallback<String> {

    final FileRepository repository;

    final ResultCallback callback;

    StringForwardCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final String response) {

        // No parsing is done; the receiver gets the raw text.
        callback.onResult(response);

    }

}
