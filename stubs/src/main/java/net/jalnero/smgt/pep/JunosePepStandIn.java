package net.jalnero.smgt.pep;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.copspr.EncodedPRIData;
import net.jalnero.smgt.sae.copspr.PRID;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkDeviceIdEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copsxdr.CopsXdrObject;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRInputStream;

/**
 * Stand-in for a JUNOSe router (the PEP): a plain COPS client for tests and tries. It opens with
 * client type 0x800B (COPS-PR) or 0x4300 (XDR), answers keep-alives, reports its device and
 * interfaces when asked to synchronize (then sends SSC), and acknowledges every decision with a
 * success report. COPS-PR interfaces go out as PRID/EPD pairs of JUNOSe-IP-PIB interface
 * entries, XDR ones as a policy rule id followed by an interface object, sent once for each side
 * of the interface (handles 00 00 nn nn and 00 01 nn nn). It is not a router: it applies no
 * policy, it only keeps what the decisions install and have not removed since (per handle: COPS-PR
 * PRIs, XDR rule ids with their objects) and, after a reconnect, reports them again with the device
 * or interface of their handle (XDR: the handles of no interface first) when asked to synchronize.
 */
public class JunosePepStandIn implements Runnable {
    public static final int COPS_PR = 0x800B;
    public static final int XDR = 0x4300;
    /** The XDR object numbers of router-wide objects (not of an interface). */
    private static final List ROUTER_WIDE = Arrays.asList(new String[] {"2", "3", "4", "25", "27", "30"});
    /** The handle of the device REQ (the shared context). */
    private static final int DEVICE = 1;

    private final String host;
    private final int port;
    private final String pepId;
    private final int clientType;
    private Socket socket;
    private OutputStream out;
    private DataInputStream in;
    /** vrName, name, ifIndex, handle (null until first reported) */
    private final List interfaces = new ArrayList();
    private final List received = new ArrayList();
    /** handle (hex) to (PRID or rule id name to its objects as decided) */
    private final Map pris = new LinkedHashMap();
    /** PRID to its PRC OID, rule id name to its object number */
    private final Map kinds = new HashMap();
    private int nextHandle = DEVICE + 1;

    /**
     * Connects to the SAE's COPS port and sends OPN with the given PEP id; the interfaces (of
     * virtual router vrName, ifIndex 1, 2, ...) are reported at each synchronization.
     */
    public JunosePepStandIn(String host, int port, int clientType, String pepId, String vrName,
                            String[] interfaceNames) throws IOException {
        this.host = host;
        this.port = port;
        this.pepId = pepId;
        this.clientType = clientType;
        for (int i = 0; i < interfaceNames.length; i++)
            interfaces.add(new Object[] {vrName, interfaceNames[i], Integer.valueOf(i + 1), null});
        connect();
    }

    private synchronized void connect() throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        in = new DataInputStream(socket.getInputStream());
        byte[] id = pepId.getBytes("US-ASCII");
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + id.length + 4);
        b.position(8);
        object(b, 11, 1, nullTerminated(id));
        send(6, b);
        Thread t = new Thread(this, "PepStandIn-" + pepId);
        t.setDaemon(true);
        t.start();
    }

    /** Drops the connection and opens a new one, keeping what was installed (as a router does). */
    public synchronized void reconnect() throws IOException {
        socket.close();
        received.clear();
        connect();
    }

    /** Adds an interface to report at the next synchronization, and reports it at once. */
    public synchronized void reportInterface(String vrName, String name, int ifIndex) throws IOException {
        Object[] itf = new Object[] {vrName, name, Integer.valueOf(ifIndex), null};
        interfaces.add(itf);
        sendInterface(itf);
    }

    /** The op-codes of the messages received on the current connection. */
    public synchronized List getReceived() {
        return new ArrayList(received);
    }

    /**
     * The PRIDs the decisions installed and did not remove with their PRC OIDs (XDR: the policy
     * rule ids' names with their object numbers).
     */
    public synchronized Map getInstalled() {
        Map m = new LinkedHashMap();
        for (Iterator it = pris.values().iterator(); it.hasNext();)
            for (Iterator p = ((Map) it.next()).keySet().iterator(); p.hasNext();) {
                Object key = p.next();
                m.put(key, kinds.get(key));
            }
        return m;
    }

    /** Sends a keep-alive (KA), as a PEP does within its keep-alive interval. */
    public void keepAlive() throws IOException {
        send(9, ByteBuffer.allocate(8));
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        Socket s;
        DataInputStream from;
        synchronized (this) {
            s = socket;
            from = in;
        }
        try {
            while (true) {
                byte[] header = new byte[8];
                from.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                h.get();
                int opCode = h.get();
                h.getShort();
                byte[] body = new byte[h.getInt() - 8];
                from.readFully(body);
                synchronized (this) {
                    if (s != socket) return;
                    received.add(Integer.valueOf(opCode));
                    notifyAll();
                }
                if (opCode == 9) {
                    send(9, ByteBuffer.allocate(8));
                } else if (opCode == 2) {
                    acknowledge(body);
                } else if (opCode == 5) {
                    synchronize();
                } else if (opCode == 8) {
                    s.close();
                    return;
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** Waits until a message with opCode arrived; false on timeout. */
    public synchronized boolean await(int opCode, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!received.contains(Integer.valueOf(opCode))) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    private synchronized void synchronize() throws IOException {
        if (clientType == COPS_PR) {
            FrwkDeviceIdEntry device = new FrwkDeviceIdEntry();
            device.setInstanceId(new InstanceId(1));
            device.frwkDeviceIdDescr.setValue("127.0.0.1\u001ddefault\u001d7.3.0 stand-in");
            request(DEVICE, new BaseEntry[] {device});
        } else {
            // the router-wide objects (classifier lists, traffic classes, profiles) on the router handle
            ByteBuffer si = ByteBuffer.allocate(65536);
            for (Iterator it = pris.keySet().iterator(); it.hasNext();)
                withDecided(si, (String) it.next(), true);
            if (si.position() > 0)
                requestWith(si, new byte[] {3, 0, 0, 0, 0, 0, 0, 0});
        }
        for (int i = 0; i < interfaces.size(); i++)
            sendInterface((Object[]) interfaces.get(i));
        send(10, ByteBuffer.allocate(8));
    }

    private void sendInterface(Object[] itf) throws IOException {
        String vrName = (String) itf[0];
        int ifIndex = ((Integer) itf[2]).intValue();
        if (itf[3] == null) itf[3] = Integer.valueOf(nextHandle++ & 0xffff);
        int handle = ((Integer) itf[3]).intValue();
        if (clientType == COPS_PR) {
            JunoseIpInterfaceEntry e = new JunoseIpInterfaceEntry();
            e.setInstanceId(new InstanceId(ifIndex));
            e.junoseIpInterfaceVirtualRouterName.setValue(vrName);
            e.junoseIpInterfaceName.setValue((String) itf[1]);
            e.junoseIpInterfaceIfIndex.setValue(ifIndex);
            e.junoseIpInterfaceIfType.setValue(1);
            e.junoseIpInterfaceIpAddr.setValue(new byte[4]);
            e.junoseIpInterfaceBroadcastAddr.setValue(new byte[4]);
            e.junoseIpInterfaceUserIpAddr.setValue(new byte[4]);
            request(handle, new BaseEntry[] {e});
        } else {
            InterfaceObject io = new InterfaceObject();
            io.interfaceUid = ifIndex;
            io.virtualRouterName = vrName;
            io.interfaceName = (String) itf[1];
            PolicyRuleId id = new PolicyRuleId();
            id.name = "interface-" + ifIndex;
            id.object = io.getOid();
            ByteBuffer si = ByteBuffer.allocate(4096);
            new CopsXdrObject(id).write(si);
            new CopsXdrObject(io).write(si);
            // the ingress side (handle 00 00 ..) and the egress side (handle 00 01 ..)
            byte[] egress = ByteBuffer.allocate(4).putInt(0x10000 | handle).array();
            requestWith(withDecided(si.duplicate(), hex(ByteBuffer.allocate(4).putInt(handle).array()), false), handle);
            requestWith(withDecided(si, hex(egress), false), egress);
        }
    }

    /**
     * REQ on the handle: an incoming-message context, the PRIs as PRID/EPD pairs and the PRIs
     * decided on the handle before.
     */
    private void request(int handle, BaseEntry[] entries) throws IOException {
        ByteBuffer si = ByteBuffer.allocate(65536);
        for (int i = 0; i < entries.length; i++) {
            new PRID(entries[i].getPrid()).write(si);
            new EncodedPRIData(entries[i]).write(si);
        }
        requestWith(withDecided(si, hex(ByteBuffer.allocate(4).putInt(handle).array()), false), handle);
    }

    /** Adds what was decided on the handle to the REQ's ClientSI: the router-wide XDR objects or the others. */
    private ByteBuffer withDecided(ByteBuffer si, String handle, boolean routerWide) {
        Map decided = (Map) pris.get(handle);
        if (decided != null)
            for (Iterator it = decided.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (routerWide == ROUTER_WIDE.contains(kinds.get(e.getKey())))
                    si.put((byte[]) e.getValue());
            }
        return si;
    }

    private void requestWith(ByteBuffer si, int handle) throws IOException {
        requestWith(si, ByteBuffer.allocate(4).putInt(handle).array());
    }

    private synchronized void requestWith(ByteBuffer si, byte[] handle) throws IOException {
        si.flip();
        byte[] content = new byte[si.remaining()];
        si.get(content);
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + handle.length + 8 + 4 + content.length + 4);
        b.position(8);
        object(b, 1, 1, handle);
        object(b, 2, 1, new byte[] {0, 1, 0, 0});
        object(b, 9, 2, content);
        send(1, b);
    }

    /**
     * Keeps what a decision installs (command 1) or removes (command 2), then sends RPT with the
     * decision's handle, the solicited flag and report type 1 (success).
     */
    private void acknowledge(byte[] body) throws IOException {
        ByteBuffer d = ByteBuffer.wrap(body);
        byte[] handle = null;
        int command = 0;
        while (d.remaining() >= 4) {
            int len = d.getShort() & 0xffff;
            int cnum = d.get();
            int ctype = d.get();
            byte[] content = new byte[len - 4];
            d.get(content);
            d.position(Math.min(d.limit(), d.position() + (4 - len % 4) % 4));
            if (cnum == 1) handle = content;
            else if (cnum == 6 && ctype == 1) command = ByteBuffer.wrap(content).getShort();
            else if (cnum == 6 && (ctype == 4 || ctype == 5) && handle != null)
                decided(handle, command, ByteBuffer.wrap(content));
        }
        if (handle == null) return;
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + handle.length + 8 + 4);
        b.position(8);
        object(b, 1, 1, handle);
        object(b, 12, 1, new byte[] {0, 1, 0, 0});
        send(3, 1, b);
    }

    private synchronized void decided(byte[] handle, int command, ByteBuffer data) throws IOException {
        Map decided = (Map) pris.get(hex(handle));
        if (decided == null)
            pris.put(hex(handle), decided = new LinkedHashMap());
        String prid = null;
        while (data.remaining() >= 4) {
            int start = data.position();
            int len = data.getShort() & 0xffff;
            int snum = data.get();
            data.get();
            int end = Math.min(data.limit(), start + len + (4 - len % 4) % 4);
            byte[] raw = new byte[end - start];
            System.arraycopy(data.array(), start, raw, 0, raw.length);
            if (snum == 1 && clientType == COPS_PR) {
                Prid p = new Prid();
                p.read(data);
                prid = p.getValue();
                kinds.put(prid, p.getClassOid());
                if (command == 1) decided.put(prid, raw);
                else if (command == 2) decided.remove(prid);
            } else if ((snum == 3 || snum == 2) && command == 1 && prid != null) {
                byte[] pair = (byte[]) decided.get(prid);
                byte[] both = new byte[pair.length + raw.length];
                System.arraycopy(pair, 0, both, 0, pair.length);
                System.arraycopy(raw, 0, both, pair.length, raw.length);
                decided.put(prid, both);
            } else if (snum == 1) {
                PolicyRuleId id = new PolicyRuleId();
                id.decode(new XDRInputStream(new ByteArrayInputStream(data.array(), data.position(), len - 4)));
                prid = id.name;
                kinds.put(prid, String.valueOf(id.object));
                if (command == 1) decided.put(prid, raw);
                // a rule id names one object of the router, whatever handle removes it
                else if (command == 2)
                    for (Iterator it = pris.values().iterator(); it.hasNext();) ((Map) it.next()).remove(prid);
            }
            data.position(end);
        }
    }

    private static String hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) sb.append(Integer.toHexString(0x100 | (b[i] & 0xff)).substring(1));
        return sb.toString();
    }

    private static byte[] nullTerminated(byte[] s) {
        byte[] r = new byte[s.length + 1];
        System.arraycopy(s, 0, r, 0, s.length);
        return r;
    }

    private static void object(ByteBuffer b, int cnum, int ctype, byte[] content) {
        b.putShort((short) (4 + content.length)).put((byte) cnum).put((byte) ctype).put(content);
        for (int i = content.length % 4; i > 0 && i < 4; i++) b.put((byte) 0);
    }

    private void send(int opCode, ByteBuffer b) throws IOException {
        send(opCode, 0, b);
    }

    /** Writes the message: the header (with the flags) in front of what b holds after its first 8 bytes. */
    private synchronized void send(int opCode, int flags, ByteBuffer b) throws IOException {
        int length = b.position() < 8 ? 8 : b.position();
        ByteBuffer m = ByteBuffer.allocate(length);
        m.put((byte) (0x10 | flags)).put((byte) opCode).putShort((short) clientType).putInt(length);
        if (b.position() > 8) m.put(b.array(), 8, length - 8);
        out.write(m.array(), 0, length);
        out.flush();
    }
}
