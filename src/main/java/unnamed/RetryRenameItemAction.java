/*
 * Recovers a failed rename: handleFailure receives the response, and once it calls back,
 * renameItem runs again with the same file, the same new name, callback and action.
 */
package unnamed;

class RetryRenameItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final String name;

    final ResultCallback callback;

    final Action action;

    RetryRenameItemAction(final FileRepository repository, final FileItem file,
                      final String name, final ResultCallback callback,
                      final Action action) {
        this.repository = repository;
        this.file = file;
        this.name = name;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // The rename is repeated only when handleFailure calls this callback; its String argument
        // is unused.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.renameItem(file, name, callback, action); }
        }, action);

    }

}
