package net.jalnero.smgt.licSvr.util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in (stubs/): part of the licence server's client library, written from its use in
 * sae/license/LicenseClient.
 */

/**
 * Shared secrets of the challenge-response exchange. The stand-in holds no product secret: each
 * peer number gets a random secret for the life of this process, so no outside server can answer
 * a challenge, and the licence server stand-in refuses every request anyway.
 */
public final class CHAPServerUtil {
    private static final Map secrets = new HashMap();

    private CHAPServerUtil() {
    }

    public static synchronized String getPeerString(int peer) {
        Integer key = Integer.valueOf(peer);
        String secret = (String) secrets.get(key);
        if (secret == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
                sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
            secret = sb.toString();
            secrets.put(key, secret);
        }
        return secret;
    }
}
