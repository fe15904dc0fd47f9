/*
 * Recovers a failed upload: handleFailure receives the response, and once it calls back,
 * uploadFile is called again with the same Uri, name, file, callback, progress listener and
 * action.
 */
package unnamed;

import android.net.Uri;

class RetryUploadFileAction implements Action {

    final FileRepository repository;

    final Uri uri;

    final String name;

    final FileItem file;

    final ResultCallback callback;

    /**
     * Kept so the repeated upload reports to the same listener as the first attempt.
     */
    final ProgressListener progressListener;

    final Action action;

    RetryUploadFileAction(final FileRepository repository, final Uri uri,
                   final String name, final FileItem file,
                   final ResultCallback callback,
                   final ProgressListener progressListener, final Action action) {
        this.repository = repository;
        this.uri = uri;
        this.name = name;
        this.file = file;
        this.callback = callback;
        this.progressListener = progressListener;
        this.action = action;
    }

    @Override
    public void execute(final FileResponse response) {

        repository.handleFailure(response, new ResultCallback<String>() {
            @Override
            public void onResult(String response) {
                // Runs only if handleFailure calls this callback; the String it receives is
                // ignored, and every stored argument is reused unchanged.
                repository.uploadFile(uri, name, file, callback, progressListener, action);
            }
        }, action);

    }

}
