/*
 * Abstract unchecked root of the cipher exceptions, carrying only a message.
 */
package app.permission;

public abstract class CipherRuntimeException
    extends RuntimeException
{
    /**
     * Base constructor.
     */
    public CipherRuntimeException(String message)
    {
        super(message);
    }
}
