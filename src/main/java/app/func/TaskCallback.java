package app.func;

/**
 * A block of work run by a task.
 */
public interface TaskCallback {
    void invoke();
}
