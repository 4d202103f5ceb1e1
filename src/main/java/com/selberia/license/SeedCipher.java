/*
 * Encrypts and decrypts license feature strings with the SEED block cipher in CBC mode with PKCS5
 * padding, using the Bouncy Castle provider. Ciphertext is exchanged as Base64 text. Both
 * directions rebuild the key and IV from inputKey before each use, so the two directions agree as
 * long as inputKey stays the same.
 */
package com.selberia.license;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class SeedCipher implements TextCipher{

    private String placeholder1;
    private String placeholder2;
    private String placeholder3;

    /**
     * 16-byte buffers that deriveKeys overwrites on every call. SEED uses a 128-bit key and a
     * 16-byte block, so both lengths must remain 16.
     */
    private byte[] key;
    private byte[] iv;

    //program-dependent
    private final String inputKey = "<derive-key-placeholder>";

    static {
        // Registers the provider once per class load so that the "BC" name used by
        // Cipher.getInstance resolves. A failure here is only printed.
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public SeedCipher(){
		key = new byte[16];
		iv = new byte[16];    	
    }

    @Override
    public final String encrypt(String plainText) throws Exception {
        try {
            deriveKeys();
            
            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "BC");

            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"),
                    new IvParameterSpec(iv));
            
            byte[] cleansed;
       
            // UTF-8 here and in decrypt lets non-ASCII text survive the round trip.
            cleansed = plainText.getBytes("UTF-8");
     
            
            cleansed = cipher.doFinal(cleansed);

            return DigestUtil.encodeBase64(cleansed);

        } catch (Exception e) {
        	e.printStackTrace();
        	throw e;
        }
    }

    @Override
    //@param encoded : cipher text encoded by Base64 Algorithm
    public final String decrypt(String encoded) throws Exception {
        try {
            String cipherStr = encoded;
            byte[] cleaned = DigestUtil.decodeBase64(cipherStr);

            deriveKeys();

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "BC");

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SEED"),
                    new IvParameterSpec(iv));


            // Input that was not produced with this key and IV normally fails here with a padding
            // error, which is printed and rethrown to the caller.
            cleaned = cipher.doFinal(cleaned);

            return new String(cleaned, "UTF-8");

        } catch (Exception e) {      

        	e.printStackTrace();
        	throw e;
        }
    }

    // IV is the first half of SHA-256(inputKey), key is SHA-256 of its second half
    private void deriveKeys() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] KEY = null;
        byte[] INITIAL_VECTOR = null;

            KEY = inputKey.getBytes("UTF-8");
            KEY = DigestUtil.digest("SHA-256", KEY);

            INITIAL_VECTOR = new byte[16];
            System.arraycopy(KEY, 0, INITIAL_VECTOR, 0, 16);

            byte[] KEY_SOURCE = new byte[16];
            System.arraycopy(KEY, 16, KEY_SOURCE, 0, 16);

            KEY = DigestUtil.digest("SHA-256", KEY_SOURCE);
        

        // Only the first 16 of the second hash's 32 bytes are kept as the key.
        System.arraycopy(KEY, 0, this.key, 0, 16);
        System.arraycopy(INITIAL_VECTOR, 0, this.iv, 0, 16);
    }
}
