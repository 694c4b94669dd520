package app.permission;

/**
 * The direction a cipher is used in.
 */
public enum CipherPurpose {
    ENCRYPTION,
    DECRYPTION
}
