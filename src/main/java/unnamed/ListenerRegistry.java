/*
 * Ordered listener list that allows duplicates; notifyListeners passes each listener to an
 * EventHandler.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry<L> {

    private List<L> listeners = new ArrayList<L>();


    public ListenerRegistry() {
    }

    public void addListener(L listener) {
        listeners.add(listener);
    }

    public void notifyListeners(EventHandler<L> handler) {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without a ConcurrentModificationException. Such changes take effect on the next call.
        for (L listener : new ArrayList<L>(listeners)) {
            handler.fireEvent(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    public List<L> getListeners() {
        return listeners;
    }

}
