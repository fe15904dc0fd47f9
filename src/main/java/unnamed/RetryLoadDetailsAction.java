/*
 * Recovers a failed details load by handing the response to handleFailure and, once it calls back,
 * calling loadDetails again with the same file, callback and action.
 */
package unnamed;

class RetryLoadDetailsAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryLoadDetailsAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // loadDetails runs again only if handleFailure invokes this callback; the String argument
        // is ignored.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.loadDetails(file, callback, action); }
        }, action);

    }

}
