package app.permission;

/**
 * init picks the direction through forEncryption and must run before processBlock.
 */
public interface BlockCipher
{
    void init(boolean forEncryption, CipherParameters params);

    String getAlgorithmName();

    int getBlockSize();

    /**
     * Processes one block from {@code in} starting at {@code inOff} into {@code out} starting at {@code outOff}.
     */
    int processBlock(byte[] in, int inOff, byte[] out, int outOff);
}
