/*
 * Receives upload progress as a float; RetryUploadFileAction passes it into a repeated upload.
 */
package unnamed;

public interface ProgressListener {
    public void onProgress(float progress);
}
