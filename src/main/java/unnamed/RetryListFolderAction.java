/*
 * Recovers a failed folder listing by sending the response to handleFailure and, when that calls
 * back, calling listFolder again for the same folder, callback and action.
 */
package unnamed;

class RetryListFolderAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryListFolderAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // The listing is repeated only when handleFailure calls onResult; the String passed is
        // unused.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.listFolder(file, callback, action); }
        }, action);

    }

}
