package scheduling;

/**
 * A named unit of work. {@link #getDelay()} runs it and returns the nanoseconds until it should
 * run again, or -1 when it is done.
 */
public abstract class Task {
    private final String name;
    private final boolean cancelable;

    public Task(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    public abstract long getDelay();
}
