/*
 * Recovers a failed move: the response is given to handleFailure, and when that calls back,
 * moveItem is called again with the same file, target folder, callback and action.
 */
package unnamed;

class RetryMoveItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final FileItem folder;

    final ResultCallback callback;

    final Action action;

    RetryMoveItemAction(final FileRepository repository, final FileItem file,
                        final FileItem folder, final ResultCallback callback,
                        final Action action) {
        this.repository = repository;
        this.file = file;
        this.folder = folder;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {
        // The move is repeated only if handleFailure invokes onResult; the String it receives is
        // ignored.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.moveItem(file, folder, callback, action); }
        }, action);
    }

}
