/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): an SNMP object
 * identifier as the sysman agent builds it. Written from its callers; called members only.
 */
package jax;

import java.util.Arrays;

public class AgentXOID implements Comparable {

    private long[] value;

    public AgentXOID() {
        value = new long[0];
    }

    public AgentXOID(long[] value) {
        this.value = value.clone();
    }

    /** The name of a table cell: table OID, column, row instance. */
    public AgentXOID(AgentXOID prefix, long column, AgentXOID instance) {
        value = new long[prefix.value.length + 1 + instance.value.length];
        System.arraycopy(prefix.value, 0, value, 0, prefix.value.length);
        value[prefix.value.length] = column;
        System.arraycopy(instance.value, 0, value, prefix.value.length + 1, instance.value.length);
    }

    public void append(long subid) {
        value = Arrays.copyOf(value, value.length + 1);
        value[value.length - 1] = subid & 0xffffffffL;
    }

    /** A variable-length string index: its length, then its octets. */
    public void append(byte[] octets) {
        append(octets.length);
        appendImplied(octets);
    }

    /** An IMPLIED string index: the octets without a length. */
    public void appendImplied(byte[] octets) {
        for (int i = 0; i < octets.length; i++) {
            append(octets[i] & 0xff);
        }
    }

    public long[] toLongArray() {
        return value.clone();
    }

    public int length() {
        return value.length;
    }

    public boolean startsWith(AgentXOID prefix) {
        if (prefix.value.length > value.length) {
            return false;
        }
        for (int i = 0; i < prefix.value.length; i++) {
            if (prefix.value[i] != value[i]) {
                return false;
            }
        }
        return true;
    }

    public int compareTo(Object o) {
        long[] other = ((AgentXOID) o).value;
        for (int i = 0; i < value.length && i < other.length; i++) {
            if (value[i] != other[i]) {
                return value[i] < other[i] ? -1 : 1;
            }
        }
        return value.length - other.length;
    }

    public boolean equals(Object o) {
        return o instanceof AgentXOID && compareTo(o) == 0;
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            sb.append(i == 0 ? "" : ".").append(value[i]);
        }
        return sb.toString();
    }
}
