package net.jalnero.smgt.sae.util;

/**
 * Raised by PasswordCipher when a password cannot be encrypted or a stored value cannot be
 * decrypted (for example a value that was never encrypted).
 */
public class CryptoException extends Exception {
    public CryptoException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
