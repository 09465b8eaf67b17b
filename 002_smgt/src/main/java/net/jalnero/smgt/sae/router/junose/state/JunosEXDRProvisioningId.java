package net.jalnero.smgt.sae.router.junose.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;

/**
 * Provisioning ID keyed by a policy rule ID. The optional COPS handle is serialized with it but is
 * ignored by equals and hashCode.
 */
public class JunosEXDRProvisioningId implements ProvisioningID, Externalizable {

	static final long serialVersionUID = -3752958366697839L;

	private PolicyRuleId policyRuleId;

	private Handle handle;

	public String getContainerId() {
		return String.valueOf(policyRuleId.object);
	}

	public String getInstanceId() {
		return policyRuleId.name;
	}

	public PolicyRuleId asPrid() {
		return policyRuleId;
	}

	public Handle getContainerNative() {
		return handle;
	}

	/**
	 * Reads the format of writeExternal: the serialized policy rule ID, then a one-byte handle
	 * length, then the handle bytes.
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {

		policyRuleId = (PolicyRuleId) input.readObject();

		// handle
		int n = input.readUnsignedByte();
		// A length of zero leaves handle null, so an empty handle array also comes back as null.
		if (n > 0) {
			byte b[] = new byte[n];
			input.readFully(b);
			handle = new Handle(b);
		}

	}

	public void writeExternal(ObjectOutput output) throws IOException {

		// policyRuleId
		output.writeObject(policyRuleId);

		// handle
		if (handle == null) {
			output.writeByte(0);
		} else {
			// The length goes out as a single byte and is read back unsigned.
			output.writeByte(handle.getHandle().length);
			output.write(handle.getHandle());
		}
	}

	/**
	 * @return the string representation of the policy rule ID.
	 */
	public String toString() {
		return policyRuleId.toString();
	}

	/**
	 * Two IDs with the same policy rule ID are equal even if their handles differ.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		try {
			JunosEXDRProvisioningId other = (JunosEXDRProvisioningId) obj;
			return policyRuleId.equals(other.policyRuleId);
		} catch (ClassCastException e) {
			return false;
		}
	}

	public int hashCode() {
		return policyRuleId.hashCode();
	}

	public JunosEXDRProvisioningId() {
		// nop
	}

	JunosEXDRProvisioningId(PolicyRuleId policyRuleId) {
		this.policyRuleId = policyRuleId;
	}

	JunosEXDRProvisioningId(PolicyRuleId policyRuleId, Handle handle) {
		this.policyRuleId = policyRuleId;
		this.handle = handle;
	}
}
