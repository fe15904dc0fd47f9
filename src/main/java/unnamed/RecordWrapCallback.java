/*
 * Success handler that builds a new FileItem from the received JSON object, nested children
 * included, and passes it to the wrapped callback.
 */
package unnamed;

import org.json.JSONObject;

class RecordWrapCallback implements SuccessCallback<JSONObject> {

    final FileRepository repository;

    final ResultCallback callback;

    RecordWrapCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final JSONObject json) {

        // A new item is created per response.
        callback.onResult(new FileItem(json));

    }

}
