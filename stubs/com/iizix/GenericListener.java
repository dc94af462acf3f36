// Stands in for the application server's API.
package com.iizix;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners of type T in a thread-safe list, each added once.
 */
public class GenericListener<T> {
  private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

  public GenericListener(Class<T> type) {
  }

  public boolean addListener(T listener) {
    return listeners.addIfAbsent(listener);
  }
  public boolean removeListener(T listener) {
    return listeners.remove(listener);
  }
  public void forEach(Consumer<? super T> action) {
    listeners.forEach(action);
  }
}
