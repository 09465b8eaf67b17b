package net.jalnero.smgt.licSvr.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.jalnero.smgt.licSvr.licsvc.Challenge;
import net.jalnero.smgt.licSvr.licsvc.ChallengeData;

/*
 * Stand-in (stubs/): part of the licence server's client library, written from its use in
 * sae/license/LicenseClient.
 */

/**
 * Client side of the challenge-response exchange with the licence server. Every challenge carries
 * the peer id, a time stamp, a random number and an HMAC-SHA256 digest of them keyed by the
 * peer's secret. handleResponse accepts a server answer only when its peer is known, its digest is
 * right and it is not older than the time-out; later challenges are bound to the random number of
 * the last accepted answer.
 */
public class CHAPServer {
    private final Map secrets;
    private final String peerId;
    private final long timeoutMs;
    private final SecureRandom random = new SecureRandom();
    private long lastAnswer;

    public CHAPServer(Map secrets, String peerId, int timeoutSeconds) {
        this.secrets = secrets;
        this.peerId = peerId;
        this.timeoutMs = timeoutSeconds * 1000L;
    }

    public Challenge generateChallenge() throws CHAPServerException {
        return build("connect", random.nextLong());
    }

    public synchronized void handleResponse(Challenge response) throws CHAPServerException {
        ChallengeData d = response == null ? null : response.challenge_data;
        if (d == null)
            throw new CHAPServerException("no answer to the challenge");
        String secret = (String) secrets.get(d.peerid);
        if (secret == null)
            throw new CHAPServerException("unknown peer " + d.peerid);
        if (!digest(secret, d.action, d.peerid, d.timestamp, d.random_number).equals(d.digest))
            throw new CHAPServerException("wrong digest from " + d.peerid);
        if (Math.abs(System.currentTimeMillis() - d.timestamp) > timeoutMs)
            throw new CHAPServerException("stale answer from " + d.peerid);
        lastAnswer = d.random_number;
    }

    public Challenge generateHashedChallenge(Challenge response) throws CHAPServerException {
        return build("obtain", response.challenge_data.random_number);
    }

    public synchronized Challenge generateHashedChallenge() throws CHAPServerException {
        return build("request", lastAnswer);
    }

    private Challenge build(String action, long number) throws CHAPServerException {
        String secret = (String) secrets.get(peerId);
        if (secret == null)
            throw new CHAPServerException("no secret for " + peerId);
        long now = System.currentTimeMillis();
        return new Challenge(new ChallengeData(action, peerId, now, number, digest(secret, action, peerId, now, number)));
    }

    private static String digest(String secret, String action, String peer, long time, long number) throws CHAPServerException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] h = mac.doFinal((action + '|' + peer + '|' + time + '|' + number).getBytes(StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < h.length; i++)
                sb.append(Integer.toHexString((h[i] & 0xff) | 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) {
            throw new CHAPServerException("cannot compute the digest: " + e);
        }
    }
}
