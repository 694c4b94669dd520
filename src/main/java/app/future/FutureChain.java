/*
 * Exposes a ListenableFuture whose queries and cancellation all go to a delegate built with
 * CallbackToFutureAdapter, while package code completes it through set or setFailure. The
 * delegate's resolver runs while the field is initialized, so the completer is captured before any
 * constructor body runs and subclasses can complete the future as soon as they exist.
 */
package app.future;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class FutureChain<T> implements ListenableFuture<T> {

    private final ListenableFuture delegate = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver() {
        @Override
        public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
            Preconditions.checkState(FutureChain.this.completer == null,
                    "The result can only set once!");
            FutureChain.this.completer = completer;
            return "FutureChain[" + FutureChain.this + "]";
        }
    });


    /**
     * Has no initializer because fields initialize in text order: an explicit '= null' here would
     * run after the delegate above and erase the captured completer.
     */
    CallbackToFutureAdapter.Completer completer;

    FutureChain() {
    }

    /**
     * Returns false if no completer was captured. Otherwise it returns the completer's answer,
     * which is false once the future is already completed or cancelled.
     */
    boolean set(T result) {
        if (completer != null) {
            return completer.set(result);
        }
        return false;
    }


    boolean setFailure(Throwable error) {
        if (completer != null) {
            return completer.setException(error);
        }
        return false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return (T) delegate.get();
    }

    @Override
    public void addListener(Runnable command, Executor executor) {
        delegate.addListener(command, executor);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return (T) delegate.get(timeout, unit);
    }
}
