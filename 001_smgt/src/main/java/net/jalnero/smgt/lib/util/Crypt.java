package net.jalnero.smgt.lib.util;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * The traditional Unix crypt(3) password hash, used by the {CRYPT} scheme of Password.
 */
public class Crypt {
    /**
     * Hashes a password with a two-character salt.
     * @return 13 characters: the salt, then the hash
     */
    public static String crypt(String salt, String password) {
        return UnixCrypt.crypt(password, salt);
    }
}
