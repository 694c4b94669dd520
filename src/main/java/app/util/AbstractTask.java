package app.util;

/**
 * Root of the task classes; {@link BaseTask} builds on it.
 */
public abstract class AbstractTask {

}
