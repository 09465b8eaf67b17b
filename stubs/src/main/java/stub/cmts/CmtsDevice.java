package stub.cmts;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a CMTS (a device, not rebuilt): the PEP side of a PacketCable Multimedia COPS
 * connection (client type 0x800A), enough for the PCMM driver. It listens on 127.0.0.1, and on
 * each connection the policy server makes it sends OPN (PEP id and Version-Info), waits for CAT,
 * sends REQ with its client handle, then sends KA at a third of the KA timer and answers:
 * Gate-Set (4) with Gate-Set-Ack (5) and a new Gate-ID, or Gate-Set-Err (6) with a PacketCable
 * error (6 for a missing AMID, Subscriber-ID, Gate-Spec or Traffic-Profile, 11 for a service
 * class name it does not offer, 2 for an unknown Gate-ID); Gate-Info (7) with Gate-Info-Ack (8)
 * (the gate's objects, Gate-Time-Info and Gate-Usage-Info) or Gate-Info-Err (9); Gate-Delete (10)
 * with Gate-Delete-Ack (11) or Gate-Delete-Err (12); PDP-Config (17) with PDP-Config-Ack (18); an
 * SSQ with a Gate-Info-Ack per gate it holds and an SSC. Gates live in memory for the life of the
 * device, so they outlast a reconnect. closeGate sends the unsolicited Gate-State report of a gate
 * the CMTS closed itself.
 * Start: java stub.cmts.CmtsDevice port pepId [serviceClassName ...]
 */
public class CmtsDevice implements Runnable {

    private static final int CLIENT_TYPE = 0x800A;

    private final ServerSocket server;
    private final String pepId;
    private final short major;
    private final short minor;
    private final Set serviceClasses = new HashSet();
    /** gate id -> the PCMM objects of its Gate-Set, by S-Num */
    private final Map gates = Collections.synchronizedMap(new LinkedHashMap());
    private final Map gateSetTimes = Collections.synchronizedMap(new LinkedHashMap());
    private int nextGateId = 0x1000;
    private final byte[] handle = {0, 0, 0, 1};
    private volatile Socket socket;
    private volatile int keepAlivesReceived;
    private volatile int connections;

    public CmtsDevice(int port, String pepId, short major, short minor, String[] serviceClasses) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        this.pepId = pepId;
        this.major = major;
        this.minor = minor;
        for (int i = 0; i < serviceClasses.length; i++) {
            this.serviceClasses.add(serviceClasses[i]);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] classes = new String[args.length - 2];
        System.arraycopy(args, 2, classes, 0, classes.length);
        new CmtsDevice(Integer.parseInt(args[0]), args[1], (short) 1, (short) 0, classes).run();
    }

    public void start() {
        Thread t = new Thread(this, "cmts-" + pepId);
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int getKeepAlivesReceived() {
        return keepAlivesReceived;
    }

    public int getConnections() {
        return connections;
    }

    /** The ids of the gates the CMTS holds. */
    public Set getGateIds() {
        synchronized (gates) {
            return new HashSet(gates.keySet());
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                connections++;
                socket = s;
                serve(s);
            } catch (IOException e) {
                // connection ended; wait for the next one
            } finally {
                socket = null;
            }
        }
    }

    /** Drops the current connection without a CC, as a CMTS restart or link loss would. */
    public void dropConnection() throws IOException {
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    public void close() throws IOException {
        server.close();
        dropConnection();
    }

    private void serve(final Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        final OutputStream out = s.getOutputStream();
        send(out, 6, 0, new byte[][] {
            object(11, 1, pepIdBytes()),
            object(9, 1, pcmm(16, 1, ByteBuffer.allocate(4).putShort(major).putShort(minor).array())) });
        Thread ka = null;
        try {
            while (true) {
                int first = in.readUnsignedByte();
                int flags = first & 0x0F;
                int op = in.readUnsignedByte();
                in.readUnsignedShort();
                byte[] body = new byte[in.readInt() - 8];
                in.readFully(body);
                Map objects = objects(body, 0, body.length);
                switch (op) {
                case 7: // CAT
                    byte[] kaTimer = (byte[]) objects.get(Integer.valueOf(10));
                    final int seconds = kaTimer == null ? 0 : ByteBuffer.wrap(kaTimer).getShort(2);
                    send(out, 1, 0, new byte[][] {
                        object(1, 1, handle), object(2, 1, new byte[] {0, 8, 0, 0}) });
                    if (seconds > 0) {
                        ka = new Thread("cmts-ka") {
                            public void run() {
                                try {
                                    while (!s.isClosed()) {
                                        Thread.sleep(seconds * 1000L / 3);
                                        send(out, 9, 0, new byte[0][]);
                                    }
                                } catch (Exception e) {
                                    // connection gone
                                }
                            }
                        };
                        ka.setDaemon(true);
                        ka.start();
                    }
                    break;
                case 9:
                    keepAlivesReceived++;
                    break;
                case 5: // SSQ: report every gate, then SSC
                    Object[] ids = getGateIds().toArray();
                    for (int i = 0; i < ids.length; i++) {
                        Map gate = (Map) gates.get(ids[i]);
                        if (gate != null) {
                            report(out, true, gateReport(0, 8, ((Integer) ids[i]).intValue(), gate));
                        }
                    }
                    send(out, 10, 0, new byte[0][]);
                    break;
                case 2: // DEC
                    byte[] decision = decisionData(body);
                    if (decision != null) {
                        report(out, true, command(objects(decision, 0, decision.length)));
                    }
                    break;
                case 8: // CC
                    return;
                default:
                    break;
                }
            }
        } finally {
            s.close();
        }
    }

    /** Carries out one gate command and returns the PCMM objects of the answer. */
    private List command(Map pcmm) {
        ByteBuffer tid = ByteBuffer.wrap((byte[]) pcmm.get(Integer.valueOf(1)));
        int transaction = tid.getShort() & 0xFFFF;
        int cmd = tid.getShort();
        byte[] gateIdObject = (byte[]) pcmm.get(Integer.valueOf(4));
        Integer gateId = gateIdObject == null ? null : Integer.valueOf(ByteBuffer.wrap(gateIdObject).getInt());
        switch (cmd) {
        case 4: {
            int[] required = {2, 3, 5, 7};
            for (int i = 0; i < required.length; i++) {
                if (!pcmm.containsKey(Integer.valueOf(required[i]))) {
                    return error(transaction, 6, 6, required[i] << 8 | 1, pcmm);
                }
            }
            byte[] tp = (byte[]) pcmm.get(Integer.valueOf(7));
            if (pcmm.containsKey(Integer.valueOf(7 << 8 | 2))) {
                String name = new String(tp, 4, tp.length - 4).trim();
                if (!serviceClasses.contains(name)) {
                    return error(transaction, 6, 11, 0, pcmm);
                }
            }
            if (gateId != null && gateId.intValue() != 0 && !gates.containsKey(gateId)) {
                return error(transaction, 6, 2, 0, pcmm);
            }
            if (gateId == null || gateId.intValue() == 0) {
                synchronized (this) {
                    gateId = Integer.valueOf(nextGateId++);
                }
            }
            gates.put(gateId, pcmm);
            gateSetTimes.put(gateId, Long.valueOf(System.currentTimeMillis()));
            return reply(transaction, 5, pcmm, gateId);
        }
        case 7:
            if (gateId == null || !gates.containsKey(gateId)) {
                return error(transaction, 9, 2, 0, pcmm);
            }
            return gateReport(transaction, 8, gateId.intValue(), (Map) gates.get(gateId));
        case 10:
            if (gateId == null || gates.remove(gateId) == null) {
                return error(transaction, 12, 2, 0, pcmm);
            }
            gateSetTimes.remove(gateId);
            return reply(transaction, 11, pcmm, gateId);
        case 17: {
            List answer = new ArrayList();
            answer.add(pcmm(1, 1, ByteBuffer.allocate(4).putShort((short) transaction).putShort((short) 18).array()));
            answer.add(pcmm(2, 1, (byte[]) pcmm.get(Integer.valueOf(2))));
            return answer;
        }
        default:
            return error(transaction, 16, 19, 0, pcmm);
        }
    }

    private List reply(int transaction, int cmd, Map request, Integer gateId) {
        List answer = new ArrayList();
        answer.add(pcmm(1, 1, ByteBuffer.allocate(4).putShort((short) transaction).putShort((short) cmd).array()));
        copy(answer, request, 2);
        copy(answer, request, 3);
        answer.add(pcmm(4, 1, ByteBuffer.allocate(4).putInt(gateId.intValue()).array()));
        return answer;
    }

    private List gateReport(int transaction, int cmd, int gateId, Map gate) {
        List answer = reply(transaction, cmd, gate, Integer.valueOf(gateId));
        for (int snum = 5; snum <= 11; snum++) {
            copy(answer, gate, snum);
        }
        Long set = (Long) gateSetTimes.get(Integer.valueOf(gateId));
        int seconds = set == null ? 0 : (int) ((System.currentTimeMillis() - set.longValue()) / 1000);
        answer.add(pcmm(12, 1, ByteBuffer.allocate(4).putInt(seconds).array()));
        answer.add(pcmm(13, 1, new byte[8]));
        return answer;
    }

    private List error(int transaction, int cmd, int code, int subcode, Map request) {
        List answer = new ArrayList();
        answer.add(pcmm(1, 1, ByteBuffer.allocate(4).putShort((short) transaction).putShort((short) cmd).array()));
        copy(answer, request, 2);
        copy(answer, request, 3);
        copy(answer, request, 4);
        answer.add(pcmm(14, 1, ByteBuffer.allocate(4).putShort((short) code).putShort((short) subcode).array()));
        return answer;
    }

    /** Closes a gate on the CMTS side and reports it unsolicited (Gate-State: committed to idle). */
    public boolean closeGate(int gateId, short reason) throws IOException {
        Map gate = (Map) gates.remove(Integer.valueOf(gateId));
        Socket s = socket;
        if (gate == null || s == null) {
            return false;
        }
        List answer = reply(0, 15, gate, Integer.valueOf(gateId));
        answer.add(pcmm(15, 1, ByteBuffer.allocate(4).putShort((short) 1).putShort(reason).array()));
        report(s.getOutputStream(), false, answer);
        return true;
    }

    private void copy(List answer, Map from, int snum) {
        byte[] body = (byte[]) from.get(Integer.valueOf(snum));
        if (body != null) {
            Integer stype = (Integer) from.get(Integer.valueOf(-snum));
            answer.add(pcmm(snum, stype.intValue(), body));
        }
    }

    private void report(OutputStream out, boolean solicited, List pcmmObjects) throws IOException {
        ByteArrayOutputStream si = new ByteArrayOutputStream();
        for (Iterator i = pcmmObjects.iterator(); i.hasNext();) {
            si.write((byte[]) i.next());
        }
        send(out, 3, solicited ? 1 : 0, new byte[][] {
            object(1, 1, handle), object(12, 1, new byte[] {0, 1, 0, 0}), object(9, 1, si.toByteArray()) });
    }

    /** The client specific data of the Decision objects (C-Num 6, C-Type 4) of a DEC. */
    private static byte[] decisionData(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int at = 0; at + 4 <= body.length;) {
            int len = ByteBuffer.wrap(body, at, 2).getShort() & 0xFFFF;
            if (len < 4) {
                break;
            }
            if (body[at + 2] == 6 && body[at + 3] == 4) {
                data.write(body, at + 4, len - 4);
            }
            at += (len + 3) & ~3;
        }
        return data.size() == 0 ? null : data.toByteArray();
    }

    /**
     * The objects of a COPS body (key C-Num) or of PCMM data (key S-Num), each to its body;
     * under -S-Num the S-Type, and under S-Num << 8 | S-Type a marker of each S-Type seen.
     */
    private static Map objects(byte[] b, int from, int to) {
        Map m = new LinkedHashMap();
        for (int at = from; at + 4 <= to;) {
            int len = ByteBuffer.wrap(b, at, 2).getShort() & 0xFFFF;
            if (len < 4 || at + len > to) {
                break;
            }
            byte[] body = new byte[len - 4];
            System.arraycopy(b, at + 4, body, 0, body.length);
            m.put(Integer.valueOf(b[at + 2]), body);
            m.put(Integer.valueOf(-b[at + 2]), Integer.valueOf(b[at + 3]));
            m.put(Integer.valueOf(b[at + 2] << 8 | b[at + 3]), Boolean.TRUE);
            at += (len + 3) & ~3;
        }
        return m;
    }

    private byte[] pepIdBytes() {
        byte[] id = pepId.getBytes();
        byte[] b = new byte[(id.length + 4) & ~3];
        System.arraycopy(id, 0, b, 0, id.length);
        return b;
    }

    private static byte[] pcmm(int snum, int stype, byte[] body) {
        return object(snum, stype, body);
    }

    /** One object: length (header included, padding not), number, type, body, padding. */
    private static byte[] object(int num, int type, byte[] body) {
        ByteBuffer bb = ByteBuffer.allocate((body.length + 4 + 3) & ~3);
        bb.putShort((short) (body.length + 4)).put((byte) num).put((byte) type).put(body);
        return bb.array();
    }

    private static void send(OutputStream out, int op, int flags, byte[][] objects) throws IOException {
        int length = 8;
        for (int i = 0; i < objects.length; i++) {
            length += objects[i].length;
        }
        ByteBuffer bb = ByteBuffer.allocate(length);
        bb.put((byte) (0x10 | flags)).put((byte) op).putShort((short) (op == 9 ? 0 : CLIENT_TYPE)).putInt(length);
        for (int i = 0; i < objects.length; i++) {
            bb.put(objects[i]);
        }
        synchronized (out) {
            out.write(bb.array());
            out.flush();
        }
    }
}
