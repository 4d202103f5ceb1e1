/*
 * Confirms SeedCipher, used through TextCipher, returns the original text after an
 * encrypt-then-decrypt round trip.
 */
package com.selberia.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SeedCipherTest {

    @Test
    void decryptReversesEncryptAndRejectsOtherText() throws Exception {
        TextCipher cipher = new SeedCipher();
        String plain = "Linux vm x86_64 GNU/Linux";
        assertEquals(plain, cipher.decrypt(cipher.encrypt(plain)));

        // "true" is not text that encrypt produced, so decrypt must throw; any Exception type
        // satisfies the check.
        assertThrows(Exception.class, () -> cipher.decrypt("true"));
    }
}
