/*
 * Callback that receives a FileResponse; each Retry class implements it to repeat a failed
 * request.
 */
package unnamed;

public interface Action {
    public void execute(final FileResponse response);
}
