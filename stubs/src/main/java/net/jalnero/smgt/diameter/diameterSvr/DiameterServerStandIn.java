package net.jalnero.smgt.diameter.diameterSvr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.JuniperSynchronizationType;
import net.jalnero.smgt.diameter.avp.OriginHost;
import net.jalnero.smgt.diameter.avp.OriginRealm;
import net.jalnero.smgt.diameter.avp.ResultCode;
import net.jalnero.smgt.diameter.avp.SessionId;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Stand-in (stubs/) for the outside Diameter server, which relays between the SAE and the
 * routers' Diameter peers. It serves DiameterServer through the ORB under the object key DS
 * (corbaloc::127.0.0.1:PORT/DS, PORT 8806 by default), takes the SAE's register and reports one
 * active peer back, answers each request the SAE sends (ASR, PPR, SRQ) with Result-Code 2001
 * (or the code set by setResultCode), echoing its Session-Id and Juniper-Synchronization-Type,
 * and hands the SAE requests from a peer (deliver: AAR, ACR, STR built from AVPs), keeping the
 * SAE's answers.
 * Start: java net.jalnero.smgt.diameter.diameterSvr.DiameterServerStandIn [PORT]
 */
public class DiameterServerStandIn extends DiameterServerPOA {
    private final HostRealm self = new HostRealm("diameter-standin", "standin.realm");
    private final HostRealm peer = new HostRealm("router-peer", "router.realm");
    private final List clients = new ArrayList();
    private final List names = new ArrayList();
    private final List sent = new ArrayList();
    private final Map answers = new HashMap();
    private volatile int resultCode = 2001;
    private int counter;

    public synchronized HostRealm register(DiameterClient client, DiameterClientId clientId, int timeoutSeconds) {
        clients.add(client);
        names.add(clientId.discriminator() == 0 ? clientId.client().deviceName
            : clientId.discriminator() == 1 ? clientId.jsrc().jsrcName : null);
        final DiameterClient c = client;
        new Thread("DiameterServerStandIn-register") {
            public void run() {
                c.connectionStateChanged(self, 1, 1, new HostRealm[] { peer });
            }
        }.start();
        return self;
    }

    public void ping(DiameterClient client) {
    }

    public void sendMessage(DiameterClient client, Message msg, String correlationId) throws UnknownDestination {
        synchronized (this) {
            if (!clients.contains(client))
                throw new UnknownDestination();
            sent.add(msg);
            notifyAll();
        }
        List l = new ArrayList();
        List ids = (List) AVPCodec.decode(msg.avps).get(SessionId.KEY);
        if (ids != null)
            l.add(ids.get(0));
        l.add(new ResultCode(resultCode));
        l.add(new OriginHost(peer.host));
        l.add(new OriginRealm(peer.realm));
        List sync = (List) AVPCodec.decode(msg.avps).get(JuniperSynchronizationType.KEY);
        if (sync != null)
            l.add(sync.get(0));
        final Message answer = new Message(msg.applicationId, msg.commandFlagsAndCode & 0x00FFFFFF, msg.hopByHopId,
            msg.endToEndId, AVPCodec.encode(l));
        final DiameterClient c = client;
        final String id = correlationId;
        new Thread("DiameterServerStandIn-answer") {
            public void run() {
                try {
                    c.sendComplete(id, answer);
                } catch (UnknownMessageId e) {
                    // the SAE gave the request up
                }
            }
        }.start();
    }

    public synchronized void receiveComplete(String correlationId, Message replyMessage) throws UnknownMessageId {
        if (!answers.containsKey(correlationId))
            throw new UnknownMessageId();
        answers.put(correlationId, replyMessage);
        notifyAll();
    }

    public void setResultCode(int code) {
        resultCode = code;
    }

    /** The requests the SAE has sent so far. */
    public synchronized List getSentMessages() {
        return new ArrayList(sent);
    }

    /** The number of registrations taken so far. */
    public synchronized int getClientCount() {
        return clients.size();
    }

    /** Waits until the SAE has registered, or the time is up; returns whether it has. */
    public boolean awaitRegistered(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (this) {
            while (clients.isEmpty() && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
            return !clients.isEmpty();
        }
    }

    /**
     * Hands a request from the peer (command code and AVPs) to the first registered SAE and waits
     * for its answer; returns null when none arrives in time.
     */
    public Message deliver(int commandCode, int applicationId, List avps, long millis) throws InterruptedException {
        return deliver(null, commandCode, applicationId, avps, millis);
    }

    /** As deliver, to the SAE client registered for that device (ClientInfo/JsrcInfo name). */
    public Message deliver(String device, int commandCode, int applicationId, List avps, long millis)
        throws InterruptedException {
        DiameterClient c;
        String id;
        synchronized (this) {
            c = (DiameterClient) clients.get(device == null ? 0 : names.indexOf(device));
            id = "standin-" + (++counter);
            answers.put(id, null);
        }
        c.receiveMessage(id, self, new Message(applicationId, 0x80000000 | commandCode, counter, counter, AVPCodec.encode(avps)));
        long end = System.currentTimeMillis() + millis;
        synchronized (this) {
            while (answers.get(id) == null && System.currentTimeMillis() < end)
                wait(Math.max(1, end - System.currentTimeMillis()));
            return (Message) answers.remove(id);
        }
    }

    /** Serves a new stand-in on orb's root POA under the object key DS. */
    public static DiameterServerStandIn start(ORB orb) throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        DiameterServerStandIn s = new DiameterServerStandIn();
        ((org.jacorb.orb.ORB) orb).addObjectKey("DS", orb.object_to_string(root.servant_to_reference(s)));
        return s;
    }

    /** ORB settings that serve the key DS on 127.0.0.1:port. */
    public static Properties orbProperties(int port) {
        Properties p = new Properties();
        p.setProperty("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
        p.setProperty("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
        p.setProperty("OAIAddr", "127.0.0.1");
        p.setProperty("OAPort", String.valueOf(port));
        return p;
    }

    public static void main(String[] args) throws Exception {
        ORB orb = ORB.init(new String[0], orbProperties(args.length > 0 ? Integer.parseInt(args[0]) : 8806));
        start(orb);
        System.out.println("Diameter server stand-in on corbaloc::127.0.0.1:" + (args.length > 0 ? args[0] : "8806") + "/DS");
        orb.run();
    }
}
