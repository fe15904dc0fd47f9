/*
 * Success handler that builds a new FileItem from the received JSON object and passes it on to the
 * wrapped ResultCallback.
 */
package unnamed;

import org.json.JSONObject;

class FolderWrapCallback implements SuccessCallback<JSONObject> {

    final FileRepository repository;

    final ResultCallback callback;

    FolderWrapCallback(final FileRepository repository, final ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final JSONObject json) {

        // Folder JSON gets its subfolders and files parsed into children here.
        callback.onResult(new FileItem(json));

    }

}
