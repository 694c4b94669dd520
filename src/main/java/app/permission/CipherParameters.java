package app.permission;

/**
 * Marker for whatever a {@link BlockCipher} is initialised with (a key, a key and IV, ...).
 */
public interface CipherParameters {
}
