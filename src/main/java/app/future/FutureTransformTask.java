/*
 * Runs one asynchronous step: run() reads the input future's result, hands it to the transformer,
 * and completes this future from the future the transformer returns. Cancelling this task cancels
 * the input and any pending output, and a cancelled input or output cancels this task. Input
 * failures, output failures and exceptions in run() become this future's failure. The get methods
 * wait on the input, then on run() finishing, then on the output, before reading the delegate.
 */
package app.future;

import androidx.core.util.Preconditions;

import com.google.common.util.concurrent.ListenableFuture;

import executor.ListenerExecutors;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class FutureTransformTask<I, O> extends FutureChain<O> implements Runnable {

    private Transformer function;
    private ListenableFuture inputFuture;

    volatile ListenableFuture<O> outputFuture;
    /**
     * Carries the cancel flag from cancel() to run(). A capacity of 1 suffices because
     * super.cancel succeeds at most once, so at most one value is ever put.
     */
    private final BlockingQueue<Boolean> cancellationQueue = new LinkedBlockingQueue<>(1);
    /**
     * Counted down when run() ends, on every path, so get() can wait until outputFuture is
     * assigned or abandoned.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    FutureTransformTask(Transformer<I, O> function, ListenableFuture<I> inputFuture) {
        this.function = Preconditions.checkNotNull(function);
        this.inputFuture = Preconditions.checkNotNull(inputFuture);
    }

    private void cancelFuture(Future<?> future, boolean mayInterruptIfRunning) {
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    // Keeps retrying when interrupted and restores the interrupt flag afterwards.
    private void putUninterruptibly(BlockingQueue<Boolean> queue, Boolean value) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    queue.put(value);
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Keeps retrying when interrupted and restores the interrupt flag afterwards.
    private Object takeUninterruptibly(BlockingQueue<Boolean> queue) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return queue.take();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A repeat cancel, or a cancel after completion, returns false here with no side effects.
        if (!super.cancel(mayInterruptIfRunning)) {
            return false;
        }
        // run() may see isCancelled() before this put happens. Its take blocks until the flag
        // arrives, so the output it created is cancelled with this caller's interrupt choice.
        putUninterruptibly(cancellationQueue, mayInterruptIfRunning);
        // Both futures may already be null, cleared by run() or by the output listener;
        // cancelFuture skips null.
        cancelFuture(inputFuture, mayInterruptIfRunning);
        cancelFuture(outputFuture, mayInterruptIfRunning);
        return true;
    }

    @Override
    public O get() throws InterruptedException, ExecutionException {
        if (!isDone()) {
            ListenableFuture input = inputFuture;
            if (input != null) {
                input.get();
            }
            // After the latch, outputFuture is either the pending output or null, and super.get()
            // blocks until the listener completes the delegate.
            latch.await();
            ListenableFuture<O> output = outputFuture;
            if (output != null) {
                output.get();
            }
        }
        return super.get();
    }

    /**
     * Waits for this Task to complete execution,
     * for at most the supplied period.
     *
     * @param timeout the timeout period
     * @param unit    the corresponding TimeUnit for the timeout
     * @return the completed value
     * @throws InterruptedException if interrupted while waiting
     * @throws ExecutionException   if the task was aborted due to an exception
     * @throws TimeoutException     if the timeout period was exceeded
     * @throws CancellationException if the task was cancelled
     */
    @Override
    public O get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            // Converts once so the remaining budget is tracked in nanoseconds, e.g. 2 SECONDS
            // becomes 2_000_000_000; TimeUnit.convert saturates at Long.MAX_VALUE instead of
            // overflowing.
            if (unit != TimeUnit.NANOSECONDS) {
                timeout = TimeUnit.NANOSECONDS.convert(timeout, unit);
                unit = TimeUnit.NANOSECONDS;
            }
            ListenableFuture input = inputFuture;
            if (input != null) {
                long start = System.nanoTime();
                input.get(timeout, unit);
                // Each stage spends from one shared budget: if input.get took 0.5 s of 2 s, the
                // latch wait gets 1_500_000_000 ns. The max keeps a negative elapsed value from
                // adding time.
                timeout -= Math.max(0, System.nanoTime() - start);
            }
            long start = System.nanoTime();
            if (!latch.await(timeout, unit)) {
                throw new TimeoutException();
            } else {
                timeout -= Math.max(0, System.nanoTime() - start);
                ListenableFuture<O> output = outputFuture;
                if (output != null) {
                    output.get(timeout, unit);
                }
            }
        }
        return super.get(timeout, unit);
    }

    @Override
    public void run() {
        try {
            Object input;
            try {
                input = Futures.getResult(inputFuture);
            } catch (CancellationException e) {
                cancel(false);
                return;
            } catch (ExecutionException e) {
                setFailure(e.getCause());
                return;
            }
            final ListenableFuture<O> output = function.apply(input);
            // Published before the isCancelled() check, so a concurrent cancel() either sees the
            // output and cancels it, or the check below catches the cancellation.
            outputFuture = output;

            if (isCancelled()) {
                output.cancel((Boolean) takeUninterruptibly(cancellationQueue));
                outputFuture = null;
                return;
            }
            // The outcome is copied on the listener executor: a value sets this future, a
            // cancellation cancels it, and a failure sets its cause. The field is cleared in every
            // case.
            output.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        FutureTransformTask.this.set(Futures.getResult(output));
                    } catch (CancellationException exception) {
                        FutureTransformTask.this.cancel(false);
                    } catch (ExecutionException exception2) {
                        FutureTransformTask.this.setFailure(exception2.getCause());
                    } finally {
                        outputFuture = null;
                    }
                }
            }, ListenerExecutors.listenerExecutor());
        } catch (UndeclaredThrowableException e) {
            // Unwraps the cause. Other exceptions and Errors below also fail the future instead of
            // escaping run().
            setFailure(e.getCause());
        } catch (Exception e) {
            setFailure(e);
        } catch (Error e) {
            setFailure(e);
        } finally {
            // Drops the function and input references. countDown sits here so it runs on every
            // path, including the early returns above.
            function = null;
            inputFuture = null;
            latch.countDown();
        }
    }
}
