/*
 * Recovers a failed delete by passing the response to handleFailure and, when that calls back,
 * calling deleteItem again with the same file, callback and action.
 */
package unnamed;

class RetryDeleteItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryDeleteItemAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // The String handed back is ignored; deleteItem runs again only if handleFailure invokes
        // this callback.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.deleteItem(file, callback, action); }
        }, action);

    }

}
