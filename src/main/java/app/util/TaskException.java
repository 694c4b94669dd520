/*
 * Unchecked exception carrying only a message, so throwers need no declarations.
 */
package app.util;

public final class TaskException extends RuntimeException {

    public TaskException(String msg) {
        super(msg);
    }

}
