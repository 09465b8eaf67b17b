/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): an AgentX variable
 * binding (RFC 2741, 5.4): name, type and value. Written from its callers; called members only.
 */
package jax;

/**
 * Holds a name, type code and value (Long, byte[] or AgentXOID); ints of non-INTEGER types are
 * widened unsigned, and longValue and bytesValue give 0 or an empty array for other kinds.
 */
public class AgentXVarBind {

    public static final int INTEGER = 2;
    public static final int OCTETSTRING = 4, OCTET_STRING = 4;
    public static final int OBJECTIDENTIFIER = 6;
    public static final int IPADDRESS = 64;
    public static final int COUNTER = 65, COUNTER32 = 65, COUNTER_32_BIT = 65;
    public static final int GAUGE = 66, GAUGE32 = 66, UNSIGNED_32_BIT = 66;
    public static final int TIMETICKS = 67, TIME_TICKS = 67;
    public static final int OPAQUE = 68;
    public static final int COUNTER64 = 70;
    public static final int NOSUCHOBJECT = 128;
    public static final int NOSUCHINSTANCE = 129;
    public static final int ENDOFMIBVIEW = 130;

    private final AgentXOID oid;
    private final int type;
    private final Object value;

    public AgentXVarBind(AgentXOID oid, int type) {
        this(oid, type, (Object) null);
    }

    public AgentXVarBind(AgentXOID oid, int type, int value) {
        this(oid, type, (Object) Long.valueOf(type == INTEGER ? value : value & 0xffffffffL));
    }

    public AgentXVarBind(AgentXOID oid, int type, long value) {
        this(oid, type, (Object) Long.valueOf(value));
    }

    public AgentXVarBind(AgentXOID oid, int type, byte[] value) {
        this(oid, type, (Object) (value == null ? new byte[0] : value));
    }

    public AgentXVarBind(AgentXOID oid, int type, AgentXOID value) {
        this(oid, type, (Object) value);
    }

    private AgentXVarBind(AgentXOID oid, int type, Object value) {
        this.oid = oid;
        this.type = type;
        this.value = value;
    }

    public AgentXOID getOID() {
        return oid;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public int intValue() {
        return (int) longValue();
    }

    public long longValue() {
        return value instanceof Long ? ((Long) value).longValue() : 0;
    }

    public byte[] bytesValue() {
        return value instanceof byte[] ? (byte[]) value : new byte[0];
    }

    public String toString() {
        Object v = value instanceof byte[] ? new String((byte[]) value) : value;
        return oid + " (" + type + ") " + v;
    }
}
