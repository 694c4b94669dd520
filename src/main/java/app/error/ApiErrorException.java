/*
 * Checked exception that carries only a message and no cause.
 */
package app.error;

public class ApiErrorException extends Exception {
    private static final long serialVersionUID = 1L;
    public ApiErrorException(String message) {
        super(message);
    }
}
