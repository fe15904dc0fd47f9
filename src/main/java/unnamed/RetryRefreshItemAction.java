package unnamed;

class RetryRefreshItemAction implements Action {

    final FileRepository repository;

    final FileItem file;

    final ResultCallback callback;

    final Action action;

    RetryRefreshItemAction(final FileRepository repository, final FileItem file,
                    final ResultCallback callback, final Action action) {
        this.repository = repository;
        this.file = file;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) { repository.refreshItem(file, callback, action); }
        }, action);

    }

}
