/*
 * Unchecked exception under CipherStateException that only passes its message upward.
 */
package app.permission;

public class CipherKeyException
    extends CipherStateException
{
    /**
     * Base constructor.
     *
     */
    public CipherKeyException(String message)
    {
        super(message);
    }
}
