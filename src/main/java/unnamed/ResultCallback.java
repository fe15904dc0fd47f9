/*
 * Generic callback receiving one result; the success handlers and Retry actions report through it.
 */
package unnamed;

public interface ResultCallback<T> {
    public void onResult(final T result);
}
