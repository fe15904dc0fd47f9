/*
 * Recovers a failed copy: the response goes to FileRepository.handleFailure, and once that calls
 * the inner callback, copyItem runs again with the same file, target folder, callback and action.
 */
package unnamed;

class RetryCopyItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final FileItem folder;

    final ResultCallback callback;

    /**
     * The same action goes to handleFailure and to the repeated copyItem.
     */
    final Action action;

    RetryCopyItemAction(final FileRepository repository, final FileItem file,
                        final FileItem folder, final ResultCallback callback,
                        final Action action) {
        this.repository = repository;
        this.file = file;
        this.folder = folder;
        this.callback = callback;
        this.action = action;
    }

    /**
     * The copy is repeated only if handleFailure calls the inner onResult; the String it gets is
     * ignored.
     */
    @Override
    public void execute(final FileResponse response) {

        // Repeat the original request once the failure has been dealt with
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.copyItem(file, folder, callback, action); }
        }, action);

    }

}
