/*
 * Wraps an optional GateID as a provisioning id, which either starts unassigned and gains a GateID
 * through setGateId or is built with one directly. Equality, hashing and both string forms follow
 * the GateID, and unassigned ids count as equal to each other. Serialization writes only the
 * gate's int id and throws on an unassigned id.
 */
package net.jalnero.smgt.sae.router.pcmm.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.router.RouterSerializable;

public class PcmmProvisioningId implements ProvisioningID, Externalizable, RouterSerializable {
    private GateID gateId;

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reading always yields an assigned id, because writeExternal never writes an unassigned
        // one.
        int id = in.readInt();
        gateId = new GateID(id);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        if (gateId != null) {
            out.writeInt(gateId.getId());
        } else {
            throw new IllegalStateException("Attempting to write an empty provisioning id.");
        }
    }


    public String toString() {
        return isUnassigned() ? "unassigned" : gateId.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        try  {
            final PcmmProvisioningId other = (PcmmProvisioningId) o;
            // Two unassigned ids are equal, and any argument of another type ends in the caught
            // ClassCastException and returns false.
            return gateId == null ? other.gateId == null : gateId.equals(other.gateId);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public int hashCode() {
        // Every unassigned id hashes to the same constant, which matches equals treating them all
        // as one value.
        return isUnassigned() ? 13 : gateId.hashCode();
    }

    public String getContainerId() {
        return null;
    }

    public String getInstanceId() {
        return isUnassigned() ? "unassigned" : gateId.toString();
    }

    public boolean isUnassigned() {
        return gateId == null;
    }

    /**
     * Assigning changes the hash, so GateProcessor.install calls this before it adds the id to its
     * active set.
     */
    protected void setGateId(GateID gateId) {
        if (gateId == null) {
            throw new IllegalArgumentException("GateId should not be set to null.");
        }
        this.gateId = gateId;
    }

    public GateID getGateId() {
        if (gateId == null) {
            throw new IllegalStateException("No GateId associated with the current provisioning id.");
        }
        return gateId;
    }

    public PcmmProvisioningId() {
    }

    /**
     * Unlike setGateId, this constructor accepts null, which leaves the id unassigned.
     */
    public PcmmProvisioningId(GateID gateId) {
        this.gateId = gateId;
    }
}
