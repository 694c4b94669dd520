/*
 * Abstract base for BlockCipher implementations; its protected constructor does nothing.
 */
package app.permission;

public abstract class AbstractBlockCipher
    implements BlockCipher
{

    protected AbstractBlockCipher()
    {

    }

}
