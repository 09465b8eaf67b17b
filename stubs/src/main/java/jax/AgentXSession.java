/*
 * Stand-in for the jax AgentX sub-agent library (not served by any registry): a sub-agent session
 * of the AgentX protocol (RFC 2741) over TCP to a master agent (for example snmpd with
 * "master agentx" and "agentXSocket tcp:127.0.0.1:705"). It opens the session, registers tables
 * and scalar groups, answers Get, GetNext, GetBulk and the set phases from them, and sends
 * notifications. PDUs go out in network byte order; incoming ones are read in the order their
 * header flag names.
 */
package jax;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class AgentXSession implements Runnable {

    private static final int NETWORK_BYTE_ORDER = 0x10;
    private static final AgentXOID SYS_UP_TIME = new AgentXOID(new long[] { 1, 3, 6, 1, 2, 1, 1, 3, 0 });
    private static final AgentXOID TRAP_OID = new AgentXOID(new long[] { 1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0 });

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final long started = System.currentTimeMillis();
    private int sessionId;
    private int packetId;
    /** Registered tables and scalar groups by their OIDs. */
    private final TreeMap registry = new TreeMap();
    private final Map pending = new ConcurrentHashMap();
    private List setVarBinds = new ArrayList();
    private volatile boolean open;

    /** Connects to the master and opens the session (agentx-Open-PDU). */
    public AgentXSession(String host, int port, String description) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        open = true;
        Thread reader = new Thread(this, "AgentX session " + host + ':' + port);
        reader.setDaemon(true);
        reader.start();
        ByteBuffer b = buffer();
        b.put((byte) 0).put(new byte[3]);
        putOID(b, new AgentXOID(), false);
        putOctets(b, description.getBytes());
        ByteBuffer r = request(AgentXPDU.OPEN, b);
        sessionId = r.getInt(4);
    }

    public int getSessionId() {
        return sessionId;
    }

    public void register(AgentXTable table) throws IOException {
        register(table.getOID(), table, AgentXPDU.REGISTER);
    }

    public void register(AgentXScalars scalars) throws IOException {
        register(scalars.getOID(), scalars, AgentXPDU.REGISTER);
    }

    public void unregister(AgentXTable table) throws IOException {
        register(table.getOID(), table, AgentXPDU.UNREGISTER);
    }

    private void register(AgentXOID subtree, Object mib, int type) throws IOException {
        ByteBuffer b = buffer();
        b.put((byte) 0).put((byte) 127).put((byte) 0).put((byte) 0);
        putOID(b, subtree, false);
        if (type == AgentXPDU.REGISTER) {
            registry.put(subtree, mib);
        }
        request(type, b);
        if (type == AgentXPDU.UNREGISTER) {
            registry.remove(subtree);
        }
    }

    /** Sends a notification (agentx-Notify-PDU) of the given trap OID with its variables. */
    public void notify(AgentXOID trapOID, AgentXVarBind[] vbs) throws IOException {
        ByteBuffer b = buffer();
        putVarBind(b, new AgentXVarBind(SYS_UP_TIME, AgentXVarBind.TIMETICKS, upTime()));
        putVarBind(b, new AgentXVarBind(TRAP_OID, AgentXVarBind.OBJECTIDENTIFIER, trapOID));
        for (int i = 0; i < vbs.length; i++) {
            putVarBind(b, vbs[i]);
        }
        request(AgentXPDU.NOTIFY, b);
    }

    public void close() {
        try {
            ByteBuffer b = buffer();
            b.put((byte) 5).put(new byte[3]);
            send(AgentXPDU.CLOSE, 0, ++packetId, b);
        } catch (IOException e) {
            // the master is gone already
        }
        open = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closing
        }
    }

    public boolean isOpen() {
        return open;
    }

    private long upTime() {
        return (System.currentTimeMillis() - started) / 10;
    }

    /** Sends a PDU and waits for the master's response; a response error becomes an IOException. */
    private ByteBuffer request(int type, ByteBuffer payload) throws IOException {
        SynchronousQueue answer = new SynchronousQueue();
        int id;
        synchronized (this) {
            id = ++packetId;
        }
        pending.put(Integer.valueOf(id), answer);
        try {
            send(type, 0, id, payload);
            ByteBuffer r = (ByteBuffer) answer.poll(10, TimeUnit.SECONDS);
            if (r == null) {
                throw new IOException("No AgentX response to PDU type " + type);
            }
            int error = r.getShort(24) & 0xffff;
            if (error != 0) {
                throw new IOException("AgentX error " + error + " on PDU type " + type);
            }
            return r;
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        } finally {
            pending.remove(Integer.valueOf(id));
        }
    }

    private static ByteBuffer buffer() {
        return ByteBuffer.allocate(65536);
    }

    private synchronized void send(int type, int transactionId, int id, ByteBuffer payload)
            throws IOException {
        payload.flip();
        ByteBuffer h = ByteBuffer.allocate(20 + payload.remaining());
        h.put((byte) 1).put((byte) type).put((byte) NETWORK_BYTE_ORDER).put((byte) 0);
        h.putInt(sessionId).putInt(transactionId).putInt(id).putInt(payload.remaining());
        h.put(payload);
        out.write(h.array());
        out.flush();
    }

    /** Reads PDUs from the master until the session ends. */
    public void run() {
        try {
            while (open) {
                byte[] header = new byte[20];
                in.readFully(header);
                ByteOrder order = (header[2] & NETWORK_BYTE_ORDER) != 0 ? ByteOrder.BIG_ENDIAN
                        : ByteOrder.LITTLE_ENDIAN;
                int length = ByteBuffer.wrap(header).order(order).getInt(16);
                byte[] pdu = new byte[20 + length];
                System.arraycopy(header, 0, pdu, 0, 20);
                in.readFully(pdu, 20, length);
                ByteBuffer b = ByteBuffer.wrap(pdu).order(order);
                int type = header[1];
                if (type == AgentXPDU.RESPONSE) {
                    SynchronousQueue q = (SynchronousQueue) pending.get(Integer.valueOf(b.getInt(12)));
                    if (q != null) {
                        q.offer(b, 10, TimeUnit.SECONDS);
                    }
                } else if (type == AgentXPDU.CLOSE) {
                    open = false;
                } else {
                    try {
                        answer(type, b, (header[2] & 0x08) != 0);
                    } catch (RuntimeException e) {
                        // a PDU this session cannot read goes unanswered; the master times it out
                    }
                }
            }
        } catch (Exception e) {
            open = false;
        }
    }

    private void answer(int type, ByteBuffer b, boolean context) throws IOException {
        b.position(20);
        if (context) {
            getOctets(b);
        }
        ByteBuffer r = buffer();
        List result = new ArrayList();
        int error = 0;
        int index = 0;
        if (type == AgentXPDU.GET || type == AgentXPDU.GETNEXT) {
            while (b.hasRemaining()) {
                boolean include = b.get(b.position() + 2) != 0;
                AgentXOID start = getOID(b);
                AgentXOID end = getOID(b);
                result.add(type == AgentXPDU.GET ? get(start) : getNext(start, include, end));
            }
        } else if (type == AgentXPDU.GETBULK) {
            int nonRepeaters = b.getShort() & 0xffff;
            int maxRepetitions = b.getShort() & 0xffff;
            List ranges = new ArrayList();
            while (b.hasRemaining()) {
                boolean include = b.get(b.position() + 2) != 0;
                ranges.add(new Object[] { getOID(b), getOID(b), Boolean.valueOf(include) });
            }
            for (int i = 0; i < ranges.size(); i++) {
                Object[] range = (Object[]) ranges.get(i);
                AgentXOID start = (AgentXOID) range[0];
                boolean include = ((Boolean) range[2]).booleanValue();
                for (int n = 0; n < (i < nonRepeaters ? 1 : maxRepetitions); n++) {
                    AgentXVarBind vb = getNext(start, include, (AgentXOID) range[1]);
                    result.add(vb);
                    if (vb.getType() == AgentXVarBind.ENDOFMIBVIEW) {
                        break;
                    }
                    start = vb.getOID();
                    include = false;
                }
            }
        } else if (type == AgentXPDU.TESTSET) {
            setVarBinds = new ArrayList();
            while (b.hasRemaining()) {
                setVarBinds.add(getVarBind(b));
            }
        }
        if (type >= AgentXPDU.TESTSET && type <= AgentXPDU.CLEANUPSET) {
            AgentXSetPhase phase = new AgentXSetPhase(type - AgentXPDU.TESTSET);
            for (int i = 0; i < setVarBinds.size() && error == 0; i++) {
                AgentXVarBind vb = (AgentXVarBind) setVarBinds.get(i);
                Object mib = owner(vb.getOID());
                try {
                    error = mib instanceof AgentXTable ? ((AgentXTable) mib).setElement(phase, vb)
                            : mib instanceof AgentXScalars ? ((AgentXScalars) mib).setElement(phase, vb)
                                    : AgentXPDU.NOT_WRITABLE;
                } catch (RuntimeException e) {
                    error = AgentXPDU.GEN_ERR;
                }
                index = error == 0 ? 0 : i + 1;
            }
            if (type == AgentXPDU.CLEANUPSET) {
                return;
            }
        }
        r.putInt((int) upTime()).putShort((short) error).putShort((short) index);
        for (int i = 0; i < result.size(); i++) {
            putVarBind(r, (AgentXVarBind) result.get(i));
        }
        send(AgentXPDU.RESPONSE, b.getInt(8), b.getInt(12), r);
    }

    /** The table or scalar group whose subtree holds the name. */
    private synchronized Object owner(AgentXOID name) {
        Map.Entry e = registry.floorEntry(name);
        return e != null && name.startsWith((AgentXOID) e.getKey()) ? e.getValue() : null;
    }

    private AgentXVarBind get(AgentXOID name) {
        Object mib = owner(name);
        try {
            if (mib instanceof AgentXTable) {
                return ((AgentXTable) mib).getElement(name);
            } else if (mib instanceof AgentXScalars) {
                return ((AgentXScalars) mib).getElement(name);
            }
        } catch (RuntimeException e) {
            return new AgentXVarBind(name, AgentXVarBind.NOSUCHINSTANCE);
        }
        return new AgentXVarBind(name, AgentXVarBind.NOSUCHOBJECT);
    }

    private AgentXVarBind getNext(AgentXOID start, boolean include, AgentXOID end) {
        if (include) {
            AgentXVarBind vb = get(start);
            if (vb.getType() < AgentXVarBind.NOSUCHOBJECT) {
                return vb;
            }
        }
        List mibs;
        synchronized (this) {
            mibs = new ArrayList(registry.values());
        }
        for (int i = 0; i < mibs.size(); i++) {
            Object mib = mibs.get(i);
            AgentXVarBind vb;
            try {
                vb = mib instanceof AgentXTable ? ((AgentXTable) mib).getNextElement(start)
                        : ((AgentXScalars) mib).getNextElement(start);
            } catch (RuntimeException e) {
                continue;
            }
            if (vb != null && vb.getType() != AgentXVarBind.ENDOFMIBVIEW) {
                if (end.length() > 0 && vb.getOID().compareTo(end) >= 0) {
                    break;
                }
                return vb;
            }
        }
        return new AgentXVarBind(start, AgentXVarBind.ENDOFMIBVIEW);
    }

    private static void putOID(ByteBuffer b, AgentXOID oid, boolean include) {
        long[] v = oid.toLongArray();
        int prefix = v.length > 4 && v[0] == 1 && v[1] == 3 && v[2] == 6 && v[3] == 1
                && v[4] > 0 && v[4] < 256 ? (int) v[4] : 0;
        int from = prefix == 0 ? 0 : 5;
        b.put((byte) (v.length - from)).put((byte) prefix).put((byte) (include ? 1 : 0)).put((byte) 0);
        for (int i = from; i < v.length; i++) {
            b.putInt((int) v[i]);
        }
    }

    private static AgentXOID getOID(ByteBuffer b) {
        int n = b.get() & 0xff;
        int prefix = b.get() & 0xff;
        b.getShort();
        AgentXOID oid = new AgentXOID(prefix == 0 ? new long[0] : new long[] { 1, 3, 6, 1, prefix });
        for (int i = 0; i < n; i++) {
            oid.append(b.getInt() & 0xffffffffL);
        }
        return oid;
    }

    private static void putOctets(ByteBuffer b, byte[] octets) {
        b.putInt(octets.length).put(octets);
        b.put(new byte[(4 - octets.length % 4) % 4]);
    }

    private static byte[] getOctets(ByteBuffer b) {
        byte[] octets = new byte[b.getInt()];
        b.get(octets);
        b.position(b.position() + (4 - octets.length % 4) % 4);
        return octets;
    }

    private static void putVarBind(ByteBuffer b, AgentXVarBind vb) {
        int type = vb.getType();
        b.putShort((short) type).putShort((short) 0);
        putOID(b, vb.getOID(), false);
        switch (type) {
        case AgentXVarBind.INTEGER:
        case AgentXVarBind.COUNTER32:
        case AgentXVarBind.GAUGE32:
        case AgentXVarBind.TIMETICKS:
            b.putInt((int) vb.longValue());
            break;
        case AgentXVarBind.COUNTER64:
            b.putLong(vb.longValue());
            break;
        case AgentXVarBind.OBJECTIDENTIFIER:
            putOID(b, (AgentXOID) vb.getValue(), false);
            break;
        case AgentXVarBind.OCTETSTRING:
        case AgentXVarBind.IPADDRESS:
        case AgentXVarBind.OPAQUE:
            putOctets(b, vb.bytesValue());
            break;
        default:
            break;
        }
    }

    private static AgentXVarBind getVarBind(ByteBuffer b) {
        int type = b.getShort() & 0xffff;
        b.getShort();
        AgentXOID name = getOID(b);
        switch (type) {
        case AgentXVarBind.INTEGER:
            return new AgentXVarBind(name, type, b.getInt());
        case AgentXVarBind.COUNTER32:
        case AgentXVarBind.GAUGE32:
        case AgentXVarBind.TIMETICKS:
            return new AgentXVarBind(name, type, b.getInt() & 0xffffffffL);
        case AgentXVarBind.COUNTER64:
            return new AgentXVarBind(name, type, b.getLong());
        case AgentXVarBind.OBJECTIDENTIFIER:
            return new AgentXVarBind(name, type, getOID(b));
        case AgentXVarBind.OCTETSTRING:
        case AgentXVarBind.IPADDRESS:
        case AgentXVarBind.OPAQUE:
            return new AgentXVarBind(name, type, getOctets(b));
        default:
            return new AgentXVarBind(name, type);
        }
    }
}
