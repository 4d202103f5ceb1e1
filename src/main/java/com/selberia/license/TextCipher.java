/*
 * String-to-string cipher contract. LicenseChecker holds a SeedCipher through it to decrypt
 * feature values.
 */
package com.selberia.license;

public interface TextCipher {
    public String encrypt(String plainText) throws Exception;
    public String decrypt(String ciphertext) throws Exception;
}
