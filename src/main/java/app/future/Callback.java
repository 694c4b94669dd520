/*
 * Receives one outcome: onSuccess with a result, or onFailure with the throwable.
 */
package app.future;

public interface Callback<V> {

    void onSuccess(V result);

    void onFailure(Throwable throwable);

}
