/*
 * A single-method callback that receives an asynchronous request's result as an untyped Object.
 */
package callback;

/**
 * Receives the result of an asynchronous request.
 */
public interface ResponseCallback {

    void onResult(Object result);
}
