package net.jalnero.smgt.sae.router.junose.state;

import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;

public class ProvisioningIdGenerator {
    /**
     * Prefix of every generated PRI name
     */
    private static final String PREFIX = "SSC3";

    /**
     * 2^48 - 1, the largest value that fits the 6 counter bytes.
     */
    private static final long MAX_COUNTER = 281474976710655L;

    private long counter;

    /**
     * Router id, left-padded with zeros to at least 4 characters
     */
    private final String routerId;

    private StringBuffer idBuffer;

    /**
     * The counter wraps to 0 after MAX_COUNTER. The name is the prefix, the padded router id and
     * the Base64 of the 6 counter bytes, which is 8 characters.
     */
    private final synchronized PolicyRuleId nextId(int objectId) {
        long currentCount = ++counter;
        if (currentCount > MAX_COUNTER) {
            counter = 0;
        }
        currentCount = counter;
        byte[] counterBytes = new byte[6];
        // Fills the bytes big-endian: the low byte goes to index 5.
        for (int i = 0; i < counterBytes.length; i++) {
            byte cb = (byte) (currentCount & 0xFF);
            counterBytes[5 - i] = cb;
            currentCount >>= 8;
        }
        String encoded = Base64.encode(counterBytes);
        // The buffer is reused, which depends on this method being synchronized.
        idBuffer.setLength(0);
        idBuffer.append(PREFIX);
        idBuffer.append(routerId);
        idBuffer.append(encoded);
        PolicyRuleId pri = new PolicyRuleId();
        pri.name = (idBuffer.toString());
        pri.object = (objectId);
        return pri;
    }

    public JunosEXDRProvisioningId newProvisioningId(int objectId, Handle handle) {
        return new JunosEXDRProvisioningId(nextId(objectId), handle);
    }

    /**
     * Synchronize the counter with the sequence number of a PRI located on the
     * device. The counter is moved to that sequence number when it lies ahead
     * of the current counter in the circular sequence space.
     * 
     * @param newPri
     *            the policy rule id of a SAE-generated PRI
     */
    synchronized void syncCounter(PolicyRuleId newPri) {
        // skip the prefix and the 4-char router id
        byte[] counterBytes = Base64.decode(newPri.name.substring(8));
        // Rebuilds the big-endian 48-bit sequence number.
        long newSeqNumber = 0;
        for (int i = 0; i < 6; i++) {
            newSeqNumber = (newSeqNumber << 8) + (counterBytes[i] & 0xFF);
        }

        final long SPACE_COUNTER = MAX_COUNTER + 1; // size of the PRI space

        final long INNER_HIGH = (SPACE_COUNTER / 2) - 1;

        // Adopts the device value only if it is ahead by less than half the space. With counter
        // 10: new 12 gives 2^48 - 2, above INNER_HIGH, so counter becomes 12; new 8 gives 2, so
        // the counter is kept.
        if (((counter + MAX_COUNTER + 1) - newSeqNumber) % SPACE_COUNTER > INNER_HIGH) {
            counter = (newSeqNumber);
        }
    }

    private final void resetState() {
        counter = 0;
        idBuffer = new StringBuffer(16);
    }

    /**
     * @param routerId
     *            A string identifying the instance running on the router; it
     *            is left-padded with zeros to 4 chars
     */
    public ProvisioningIdGenerator(String routerId) {
        resetState();
        StringBuffer rid = new StringBuffer(routerId);
        int length = routerId.length();
        // Pads only; ids longer than 4 characters are kept whole, but the offset 8 in syncCounter
        // assumes exactly 4.
        int diff = 4 - length;
        while (diff > 0) {
            rid.insert(0, '0');
            diff--;
        }
        this.routerId = rid.toString();
    }

}
