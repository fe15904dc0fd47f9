/*
 * Recovers a failed root load: after handleFailure calls back, loadRoot is issued again with the
 * stored callback and action, and no file is needed.
 */
package unnamed;

class RetryLoadRootAction implements Action {

    final FileRepository repository;

    final ResultCallback callback;

    final Action action;

    RetryLoadRootAction(final FileRepository repository, final ResultCallback callback,
                    final Action action) {
        this.repository = repository;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {
        // The same action goes to handleFailure and to the repeated loadRoot; the String passed
        // back is unused.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(final String response) { repository.loadRoot(callback, action); }
        }, action);
    }

}
