/*
 * Hashes a byte array with SHA-1 and returns the digest as lowercase hex text.
 */
package com.lorretec.mobile.settings;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
    /**
     * Writes two lowercase hex digits per byte, so byte 0x0A gives 0a and a 20-byte SHA-1 digest
     * gives 40 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }
    /**
     * Appends the salt after the input in a buffer sized for both; an unsupported algorithm name
     * becomes an unchecked exception with no message.
     */
    private static String digest(byte[] input, byte[] salt, String algorithm) {
        try {
            final ByteBuffer buffer = ByteBuffer.allocate(input.length + salt.length);
            buffer.put(input);
            buffer.put(salt);
            final byte[] rawInput = buffer.array();
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(rawInput);
            return toHex(digest.digest());
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Returns the SHA1 hash for the provided input.
     * @param input The input to hash.
     * @return The hash of the input.
     */
    public static String sha1(byte[] input) {
        // An empty salt makes the hash cover the input alone.
        final byte[] noSalt = new byte[0];
        return digest(input, noSalt, "SHA-1");
    }
}
