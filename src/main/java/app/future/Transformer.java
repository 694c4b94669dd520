/*
 * Turns an input value into a future that yields the output.
 */
package app.future;

import com.google.common.util.concurrent.ListenableFuture;

public interface Transformer<I, O> {
    ListenableFuture<O> apply(I input);
}
