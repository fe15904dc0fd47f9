/*
 * Callback that delivers one event to a single listener of type L.
 */
package unnamed;

public interface EventHandler<L> {
    void fireEvent(L listener);
}
