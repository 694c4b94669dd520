/*
 * Maps a boolean to a CipherPurpose: true gives ENCRYPTION, false gives DECRYPTION.
 */
package x9;

import app.permission.CipherPurpose;

abstract class b_2 {
    static CipherPurpose a(boolean encrypt) {
        return encrypt ? CipherPurpose.ENCRYPTION : CipherPurpose.DECRYPTION;
    }
}
