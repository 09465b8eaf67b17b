package net.jalnero.smgt.pep;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.sae.copspr.EncodedPRIData;
import net.jalnero.smgt.sae.copspr.PRID;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkDeviceIdEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copsxdr.CopsXdrObject;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;

/**
 * Stand-in for a JUNOSe router (the PEP): a plain COPS client for tests and tries. It opens with
 * client type 0x800B (COPS-PR) or 0x4300 (XDR), answers keep-alives, reports its device and
 * interfaces when asked to synchronize (then sends SSC), and acknowledges every decision with a
 * success report. COPS-PR interfaces go out as PRID/EPD pairs of JUNOSe-IP-PIB interface
 * entries, XDR ones as a policy rule id followed by an interface object. It is not a router: it keeps no policy, it only records what it was sent.
 */
public class JunosePepStandIn implements Runnable {
    public static final int COPS_PR = 0x800B;
    public static final int XDR = 0x4300;

    private final Socket socket;
    private final OutputStream out;
    private final DataInputStream in;
    private final int clientType;
    private final List interfaces = new ArrayList();
    private final List received = new ArrayList();
    private int nextHandle = 1;

    /**
     * Connects to the SAE's COPS port and sends OPN with the given PEP id; the interfaces (of
     * virtual router vrName, ifIndex 1, 2, ...) are reported at each synchronization.
     */
    public JunosePepStandIn(String host, int port, int clientType, String pepId, String vrName,
                            String[] interfaceNames) throws IOException {
        this.clientType = clientType;
        for (int i = 0; i < interfaceNames.length; i++)
            interfaces.add(new Object[] {vrName, interfaceNames[i], Integer.valueOf(i + 1)});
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

    /** Adds an interface to report at the next synchronization, and reports it at once. */
    public synchronized void reportInterface(String vrName, String name, int ifIndex) throws IOException {
        interfaces.add(new Object[] {vrName, name, Integer.valueOf(ifIndex)});
        sendInterface(vrName, name, ifIndex);
    }

    /** The op-codes of the messages received so far. */
    public synchronized List getReceived() {
        return new ArrayList(received);
    }

    /** Sends a keep-alive (KA), as a PEP does within its keep-alive interval. */
    public void keepAlive() throws IOException {
        send(9, ByteBuffer.allocate(8));
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        try {
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                h.get();
                int opCode = h.get();
                h.getShort();
                byte[] body = new byte[h.getInt() - 8];
                in.readFully(body);
                synchronized (this) {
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
                    socket.close();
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
            request(new BaseEntry[] {device});
        }
        for (int i = 0; i < interfaces.size(); i++) {
            Object[] itf = (Object[]) interfaces.get(i);
            sendInterface((String) itf[0], (String) itf[1], ((Integer) itf[2]).intValue());
        }
        send(10, ByteBuffer.allocate(8));
    }

    private void sendInterface(String vrName, String name, int ifIndex) throws IOException {
        if (clientType == COPS_PR) {
            JunoseIpInterfaceEntry e = new JunoseIpInterfaceEntry();
            e.setInstanceId(new InstanceId(ifIndex));
            e.junoseIpInterfaceVirtualRouterName.setValue(vrName);
            e.junoseIpInterfaceName.setValue(name);
            e.junoseIpInterfaceIfIndex.setValue(ifIndex);
            e.junoseIpInterfaceIpAddr.setValue(new byte[4]);
            e.junoseIpInterfaceBroadcastAddr.setValue(new byte[4]);
            e.junoseIpInterfaceUserIpAddr.setValue(new byte[4]);
            request(new BaseEntry[] {e});
        } else {
            InterfaceObject io = new InterfaceObject();
            io.interfaceUid = ifIndex;
            io.virtualRouterName = vrName;
            io.interfaceName = name;
            PolicyRuleId id = new PolicyRuleId();
            id.name = "interface-" + ifIndex;
            id.object = io.getOid();
            ByteBuffer si = ByteBuffer.allocate(4096);
            new CopsXdrObject(id).write(si);
            new CopsXdrObject(io).write(si);
            requestWith(si);
        }
    }

    /** REQ: a new handle, an incoming-message context, and the PRIs as PRID/EPD pairs. */
    private void request(BaseEntry[] entries) throws IOException {
        ByteBuffer si = ByteBuffer.allocate(8192);
        for (int i = 0; i < entries.length; i++) {
            new PRID(entries[i].getPrid()).write(si);
            new EncodedPRIData(entries[i]).write(si);
        }
        requestWith(si);
    }

    private synchronized void requestWith(ByteBuffer si) throws IOException {
        si.flip();
        byte[] content = new byte[si.remaining()];
        si.get(content);
        ByteBuffer b = ByteBuffer.allocate(8 + 8 + 8 + 4 + content.length + 4);
        b.position(8);
        object(b, 1, 1, ByteBuffer.allocate(4).putInt(nextHandle++).array());
        object(b, 2, 1, new byte[] {0, 1, 0, 0});
        object(b, 9, 2, content);
        send(1, b);
    }

    /** RPT with the decision's handle and report type 1 (success). */
    private void acknowledge(byte[] body) throws IOException {
        ByteBuffer d = ByteBuffer.wrap(body);
        byte[] handle = null;
        while (d.remaining() >= 4 && handle == null) {
            int len = d.getShort() & 0xffff;
            int cnum = d.get();
            d.get();
            byte[] content = new byte[len - 4];
            d.get(content);
            d.position(d.position() + (4 - len % 4) % 4);
            if (cnum == 1) handle = content;
        }
        if (handle == null) return;
        ByteBuffer b = ByteBuffer.allocate(8 + 4 + handle.length + 8 + 4);
        b.position(8);
        object(b, 1, 1, handle);
        object(b, 12, 1, new byte[] {0, 1, 0, 0});
        send(3, b);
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

    /** Writes the message: the header in front of what b holds after its first 8 bytes. */
    private synchronized void send(int opCode, ByteBuffer b) throws IOException {
        int length = b.position() < 8 ? 8 : b.position();
        ByteBuffer m = ByteBuffer.allocate(length);
        m.put((byte) 0x10).put((byte) opCode).putShort((short) clientType).putInt(length);
        if (b.position() > 8) m.put(b.array(), 8, length - 8);
        out.write(m.array(), 0, length);
        out.flush();
    }
}
