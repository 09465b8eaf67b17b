package net.jalnero.smgt.sae.router.sim;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.jalnero.smgt.sae.router.RouterSerializable;

/**
 * An implementation of a globally unique handle class
 * for router state storage purposes.  This is used in
 * the simulators, but is not part of any real router.
 */
public class SimStateHandle implements RouterSerializable, Externalizable {
    static final long serialVersionUID = 6694180627326629546L;

    protected Long id;
    public String toString() {
        return new StringBuffer("SimStateHandle#").
            append(id).
            toString();
    }

    public void readExternal(ObjectInput in) throws IOException {
        id = new Long(in.readLong());
	// Same collision check as the constructors: an id read back from storage must not be allocated
	// again.
	SimIdCounter.ensureAtLeast(id);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // One long, mirrored by readExternal; id must already be set.
        out.writeLong(id);
    }

    public boolean equals(Object o) {
	if(!(o instanceof SimStateHandle))
	    return false;
	
	SimStateHandle osh = (SimStateHandle)o;

	return osh.id.equals(id);
    }

    public int hashCode() {
	int result = 17;
	
	result = 37*result + id.hashCode();

	return result;
    }

    Long getId() { return id; }

    /** needed for externalization */
    public SimStateHandle() { }

    public static SimStateHandle create() {
	return new SimStateHandle(SimIdCounter.allocateId());
    }

    public SimStateHandle(Long id) {
	this.id = id;

	/*
	 * Check for collisions with IDs allocated before
	 */
	SimIdCounter.ensureAtLeast(id);
    }

    public SimStateHandle(String str) {
        // Parses toString output: "SimStateHandle#42" gives 42. With no '#', indexOf returns -1
        // and the whole string, e.g. "42", is parsed.
        int postfix = str.indexOf("#");
        try {
            id = new Long(str.substring(postfix + 1));

            /*
             * Check for collisions with IDs allocated before
             */
            SimIdCounter.ensureAtLeast(id);
        } catch (NumberFormatException nfe) {
            // A non-numeric suffix is reported as a bad handle rather than a number error.
            throw new IllegalArgumentException("Invalid state handle: " + str);
        }
    }
}
