package x9;

import app.permission.d_2;

abstract class b_2 {
    /**
     * true selects ENCRYPTION and false DECRYPTION; no other outcome.
     */
    static d_2 a(boolean encrypt) {
        return encrypt ? d_2.ENCRYPTION : d_2.DECRYPTION;
    }
}
