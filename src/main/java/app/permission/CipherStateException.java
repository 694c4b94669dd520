/*
 * Unchecked cipher exception that passes its message to CipherRuntimeException.
 */
package app.permission;

public class CipherStateException
    extends CipherRuntimeException
{
    /**
     * Base constructor.
     */
    public CipherStateException(String message)
    {
        super(message);
    }
}
