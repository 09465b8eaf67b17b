package net.jalnero.smgt.sae.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.jalnero.smgt.lib.util.Base64;

/**
 * Reversible encryption of the passwords the data managers keep in the directory. The key is
 * derived from the user's id, so the same id must be given to decrypt as was given to encrypt.
 * The stored form is Base64 text of a random IV followed by the AES/CBC cipher text.
 */
public final class PasswordCipher {
    private static final int IV_LENGTH = 16;

    private PasswordCipher() {
    }

    public static String encrypt(String userId, String password) throws CryptoException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, userId, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + data.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.encode(out);
        } catch (Exception e) {
            throw new CryptoException("cannot encrypt the password of " + userId, e);
        }
    }

    public static String decrypt(String userId, String encrypted) throws CryptoException {
        try {
            byte[] in = Base64.decode(encrypted);
            if (in.length <= IV_LENGTH)
                throw new IllegalArgumentException("value too short");
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(in, 0, iv, 0, IV_LENGTH);
            byte[] data = cipher(Cipher.DECRYPT_MODE, userId, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CryptoException("cannot decrypt the password of " + userId, e);
        }
    }

    private static Cipher cipher(int mode, String userId, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
