/*
 * A single-method callback that receives one value of its type parameter.
 */
package callback;

/**
 * Receives one value.
 */
public interface ValueCallback<T> {

    void onValue(T value);
}
