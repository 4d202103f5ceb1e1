/*
 * Static helpers for Base64 conversion (Apache Commons Codec) and JDK MessageDigest hashing.
 * SeedCipher calls encodeBase64, decodeBase64 and digest to turn cipher bytes into text and to
 * derive its key and IV. Every hashing helper ends in digest, which builds a fresh MessageDigest
 * per call, so callers share no state.
 */
package com.selberia.license;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;

public final class DigestUtil {
	
    /**
     * SeedCipher.decrypt uses this to recover the raw ciphertext from a license feature value.
     */
    public static byte[] decodeBase64(String base64EncodedStr)
    {
    	return Base64.decodeBase64(base64EncodedStr);
    }
    
    public static String encodeBase64(byte[] data)
    {
    	return Base64.encodeBase64String(data);
    }

	/**
	 * Right-aligns input in a buffer of size bytes and fills the leading positions with ASCII '0'
	 * (0x30), not zero bytes. For example, {0x41} padded to 3 gives {0x30,0x30,0x41}. Input longer
	 * than size throws.
	 */
	private static byte[] leftPad(final byte[] input, final int size) throws Exception {
	    if (input.length > size) {
	        throw new Exception("big size");
	    }
	
	    final byte[] newbuf = new byte[size];
	    Arrays.fill(newbuf, (byte) 0x30);
	    System.arraycopy(input, 0, newbuf, size - input.length, input.length);
	
	    return newbuf;
	}
	
	private static String toHex(final byte[] bytes) {
	
	    final char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
	                                  'A', 'B', 'C', 'D', 'E', 'F'};
	    final char[] out = new char[bytes.length << 1];
	
	    for (int i = 0; i < bytes.length; i++) {
	
	        // Masking with 0xFF turns a negative byte such as -1 into 255, so both shifts index
	        // 0..15 and -1 becomes "FF".
	        int v = bytes[i] & 0xFF;
	        out[i << 1] = hex[v >>> 4];
	        out[(i << 1) + 1] = hex[v & 0x0F];
	    }
	
	    return new String(out);
	}
	
	private static byte[] fromHex(final String s) {
	
	    // Null or empty input yields null, not an empty array.
	    if (s == null || s.length() == 0) {
	        return null;
	    }
	
	    // The division truncates, so an odd-length string drops its last character: "ABC" decodes
	    // only "AB".
	    final byte[] data = new byte[s.length() / 2];
	
	    for (int i = 0; i < data.length; i++) {
	        data[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
	    }
	
	    return data;
	}
	
	private static void copyInto(final byte[] src, 
							                 final byte[] dst, 
							                 final int offset) {
	
	    System.arraycopy(src, 0, dst, offset, src.length);
	}
	
	private static byte[] copyRange(final byte[] arr, final int position, final int length) {
	
	    final byte[] result = new byte[length];
	    System.arraycopy(arr, position, result, 0, length);
	
	    return result;
	}
	
	private static byte[] sha1Hash(final byte[] data) throws NoSuchAlgorithmException {
	  
		return DigestUtil.digest("SHA-1", data);
	}
	
	private static byte[] sha1Digest(final byte[] data) throws NoSuchAlgorithmException {
	  
		return DigestUtil.digest("SHA-1", data);
	}
	
	public static byte[] sha256(final byte[] data) throws NoSuchAlgorithmException {
	  
		return DigestUtil.digest("SHA-256", data);
	}
	
	private static byte[] sha1Bytes(final byte[] data) throws NoSuchAlgorithmException {
	  
		return DigestUtil.digest("SHA-1", data);
	}
	
	public static byte[] digest(final String digestAlgorithm, 
							                final byte[] data) throws NoSuchAlgorithmException {
	
	    // getInstance throws NoSuchAlgorithmException for a name no installed provider supports.
	    // The result length follows the algorithm, for example 32 bytes for SHA-256.
	    final MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
	    md.update(data);
	
	    return md.digest();
	}
	
	@SuppressWarnings("unused")
	private static byte[] digestByOid(final String digestAlgorithmOID, 
							                      final byte[] data) throws NoSuchAlgorithmException {
	
	    String digestAlgorithm = null;
	
	    // Maps a dotted object identifier to a JCA algorithm name. Any other OID throws
	    // IllegalArgumentException before hashing.
	    if (digestAlgorithmOID.equals("1.3.14.3.2.26")) { // Message Digest Algorithm: sha-1
	        digestAlgorithm = "SHA-1";
	    } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.2")) { // Message Digest Algorithm: sha-384
	        digestAlgorithm = "SHA-384";
	    } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.1")) { // Message Digest Algorithm: sha-256
	        digestAlgorithm = "SHA-256";
	    } else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.3")) { // Message Digest Algorithm: sha-512
	        digestAlgorithm = "SHA-512";
	    } else {
	        throw new IllegalArgumentException("Invalid or Unsupported digestAlgorithm OID");
	    }
	
	    return DigestUtil.digest(digestAlgorithm, data);
	}

}
