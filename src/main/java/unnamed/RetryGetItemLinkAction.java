/*
 * Recovers a failed link request by passing the response to handleFailure and, after it calls
 * back, calling getItemLink again with the same file, callback and action.
 */
package unnamed;

class RetryGetItemLinkAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryGetItemLinkAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        // getItemLink is repeated only if handleFailure invokes this callback; the String given is
        // ignored.
        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.getItemLink(file, callback, action); }
        }, action);

    }

}
