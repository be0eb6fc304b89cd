/*
 * Receives one value of type T through finish.
 */
package core.common.callbacks;

public interface ResultCallback<T> {
    void finish(T value);
}
