/*
 * Success handler that fills an existing FileItem from a details JSON object and then passes that
 * same item to the wrapped callback.
 */
package unnamed;

import org.json.JSONObject;

class ParsedJsonCallback implements SuccessCallback<JSONObject> {

    final FileRepository repository;

    final FileItem item;

    final ResultCallback callback;

    ParsedJsonCallback(final FileRepository repository, final FileItem item,
                       final ResultCallback callback) {
        this.repository = repository;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final JSONObject json) {

        // Must run before onResult so the receiver sees size, date and metadata; if updateDetails
        // throws, the callback is not reached.
        item.updateDetails(json);
        callback.onResult(item);

    }

}
