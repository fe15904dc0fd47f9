/*
 * Adapter that ignores the String result it receives and calls the wrapped callback with null, so
 * the receiver learns only that the step finished.
 */
package unnamed;

class NullResultCallback implements ResultCallback<String> {

    final FileRepository repository;

    final ResultCallback callback;

    NullResultCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResult(String response) {
        callback.onResult(null);
    }

}
