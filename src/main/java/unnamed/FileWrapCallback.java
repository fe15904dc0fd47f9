/*
 * Success handler that parses the received JSON object into a new FileItem, with children for
 * folders, and passes it to the wrapped callback.
 */
package unnamed;

import org.json.JSONObject;

class FileWrapCallback implements SuccessCallback<JSONObject> {

    final FileRepository repository;

    final ResultCallback callback;

    FileWrapCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final JSONObject json) {

        callback.onResult(new FileItem(json));

    }

}
