package net.jalnero.smgt.sae.router.junose.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.sae.copspr.ber.BufferPool;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.ObjectIdentifier;
import net.jalnero.smgt.sae.router.RouterSerializable;

/**
 * Provisioning ID backed by a PRID. The instance ID is always the last sub-identifier of that
 * PRID, whichever constructor or readExternal set it.
 */
public final class JunosEProvisioningId implements ProvisioningID,
		Externalizable, RouterSerializable {

	static final long serialVersionUID = -3752958366697839725L;

	/**
	 * Shared pool for serialization buffers. Every allocate below is paired with a release in a
	 * finally block, so a failed read or write still returns its buffer.
	 */
	private static BufferPool bufferPool = new BufferPool(32, 0, 0, false);

	private Prid prid;

	private InstanceId instanceId;

	public static final JunosEProvisioningId createJunosEProvisioningId(
			Prid prid) {
		return new JunosEProvisioningId(prid);
	}

	static final JunosEProvisioningId createJunosEProvisioningId(
			ObjectIdentifier containerId, InstanceId instanceId) {
		return new JunosEProvisioningId(containerId, instanceId);
	}

	/**
	 * Built from the PRID without its trailing instance sub-identifier.
	 */
	public final String getContainerId() {
		IntBuffer idBuf = prid.getBuffer();
		return new ObjectIdentifier(idBuf, idBuf.limit() - 1).getStringValue();
	}

	public final String getInstanceId() {
		return String.valueOf(instanceId.getValue());
	}

	public final InstanceId getInstanceIdNative() {
		return instanceId;
	}

	public final Prid asPrid() {
		return prid;
	}

	/**
	 * Reads the format of writeExternal: one length byte, then that many bytes of PRID encoding.
	 * The byte is read unsigned, so the size is never negative.
	 */
	public final void readExternal(ObjectInput input) throws IOException {
		int size = input.readUnsignedByte();
		ByteBuffer data = bufferPool.allocate(size);
		try {
			// read serialized PRID
			input.readFully(data.array(), 0, size);
			// Caps the limit at this record's length so prid.read stops there and never reads
			// leftover pool data.
			data.limit(size);

			// build PRID
			prid = new Prid();
			prid.read(data);
		} finally {
			bufferPool.release(data);
		}

		// The instance ID is not stored in the stream. It is rebuilt from the last PRID element,
		// as in the Prid constructor.
		IntBuffer idBuf = prid.getBuffer();
		instanceId = new InstanceId(idBuf.get(idBuf.limit() - 1));
	}

	public final void writeExternal(ObjectOutput output) throws IOException {
		// Sized from the PRID itself so the whole encoding fits before the length is taken.
		ByteBuffer data = bufferPool.allocate(prid.getMinWriteBufferSize());
		try {
			// write PRID to buffer
			prid.write(data);
			// write prefixed with a byte length
			data.flip();
			// After flip, remaining() is the number of bytes written, so the length prefix matches
			// the payload.
			output.writeByte(data.remaining());
			output.write(data.array(), data.arrayOffset(), data.remaining());
		} finally {
			bufferPool.release(data);
		}
	}

	/**
	 * Returns the parameter passed to the constructor, if 'prid' constructor was
	 * used; if constructor with container ID and instance ID was used, then
	 * returns the string representation of the container ID with appended
	 * instance ID.
	 * 
	 * @return the string representation of the provisioning ID.
	 */
	public final String toString() {
		return prid.getStringValue();
	}

	/**
	 * Equality depends only on the PRID. hashCode still agrees with it because equal PRIDs share
	 * their last element, the instance ID.
	 */
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any object of another type ends up as a ClassCastException and yields false.
		try {
			JunosEProvisioningId other = (JunosEProvisioningId) obj;
			return prid.equals(other.prid);
		} catch (ClassCastException e) {
			return false;
		}
	}

	public final int hashCode() {
		return (int) instanceId.getValue();
	}

	/**
	 * Public no-arg constructor needed by Externalizable. Both fields stay null until readExternal
	 * runs.
	 */
	public JunosEProvisioningId() {
		// nop
	}

	private JunosEProvisioningId(ObjectIdentifier containerId,
			InstanceId instanceId) {

		this.instanceId = instanceId;
		prid = new Prid(new StringBuffer().append(
				containerId.getStringValue()).append('.').append(
				instanceId.getValue()).toString());
	}

	private JunosEProvisioningId(Prid prid) {
		this.prid = prid;
		IntBuffer idBuf = prid.getBuffer();
		instanceId = new InstanceId(idBuf.get(idBuf.limit() - 1));
	}
}
