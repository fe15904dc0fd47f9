/*
 * Recovers a failed update: the response goes to handleFailure, and once that calls back,
 * updateItem is called again with the same file, the same JSON object, callback and action.
 */
package unnamed;

import org.json.JSONObject;

class RetryUpdateItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    /**
     * The same JSONObject instance is sent again on the repeat.
     */
    final JSONObject json;

    final ResultCallback callback;

    final Action action;

    RetryUpdateItemAction(final FileRepository repository, final FileItem file,
                    final JSONObject json, final ResultCallback callback,
                    final Action action) {
        this.repository = repository;
        this.file = file;
        this.json = json;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // The repeat happens only if handleFailure calls onResult; the String passed is ignored.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.updateItem(file, json, callback, action); }
        }, action);

    }

}
