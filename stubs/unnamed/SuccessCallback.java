// Stand-in for the Orange cloud storage client library and its service, which can't be had here.
package unnamed;

/**
 * Receives the body of a successful request.
 */
public interface SuccessCallback<T> {
    void onSuccess(T response);
}
