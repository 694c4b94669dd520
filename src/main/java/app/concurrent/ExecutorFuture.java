/*
 * Adds to Future an execute method that takes a Runnable and the Executor to run it with.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutorFuture extends Future{

    public void execute(Runnable runnable, Executor executor);
}
