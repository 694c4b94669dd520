package executor;

import java.util.concurrent.Executor;

/** Executors for future listeners. */
public final class ListenerExecutors {

    private static final Executor DIRECT = Runnable::run;

    private ListenerExecutors() {
    }

    /** Runs each listener at once on the thread that completes the future. */
    public static Executor listenerExecutor() {
        return DIRECT;
    }
}
