// Stand-in for Architectury's Event (dev.architectury.event.Event): listeners registered in order, all called through invoker().
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The invoker calls the listeners it is given, e.g. {@code listeners -> event -> listeners.forEach(l -> l.accept(event))}. */
    public Event(Function<List<T>, T> invoker) {
        this.invoker = invoker.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    public void clearListeners() {
        listeners.clear();
    }
}
