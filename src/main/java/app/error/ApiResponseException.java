/*
 * Checked exception that carries only a message and no cause.
 */
package app.error;

public class ApiResponseException extends Exception {
    private static final long serialVersionUID = 1L;
    public ApiResponseException(String message) {
        super(message);
    }
}
