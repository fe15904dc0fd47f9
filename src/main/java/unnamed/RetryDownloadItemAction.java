/*
 * Recovers a failed download by sending the response to handleFailure and, once that calls back,
 * calling downloadItem again with the stored file, callback and action.
 */
package unnamed;

class RetryDownloadItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryDownloadItemAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // The repeat happens only when handleFailure calls onResult; its String argument is not
        // used.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.downloadItem(file, callback, action); }
        }, action);

    }

}
