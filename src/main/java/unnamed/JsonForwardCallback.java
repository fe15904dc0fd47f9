/*
 * Success handler that passes the received JSON object unchanged to the wrapped ResultCallback,
 * with no conversion to a FileItem.
 */
package unnamed;

import org.json.JSONObject;

class JsonForwardCallback implements SuccessCallback<JSONObject> {

    final FileRepository repository;

    final ResultCallback callback;

    JsonForwardCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final JSONObject json) {

        // The caller gets the raw JSON object.
        callback.onResult(json);

    }

}
