package net.jalnero.smgt.sae.cops.transport;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.jalnero.smgt.lib.async.AsyncAcceptor;
import net.jalnero.smgt.lib.async.AsyncCentral;
import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.pep.JunosePepStandIn;
import net.jalnero.smgt.sae.cops.DefaultInitializer;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.cops.PepId;
import net.jalnero.smgt.sae.copspr.COPSPRCodec;
import net.jalnero.smgt.sae.copspr.COPSPRInitializer;
import net.jalnero.smgt.sae.copspr.COPSPRObject;
import net.jalnero.smgt.sae.copspr.EncodedPRIData;
import net.jalnero.smgt.sae.copspr.PRID;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copsxdr.CopsTemplateInitializer;
import net.jalnero.smgt.sae.copsxdr.CopsXdrContent;
import net.jalnero.smgt.sae.copsxdr.CopsXdrObject;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;

import org.junit.Test;

/**
 * The SAE side of a COPS-PR connection as the JUNOSe driver manager sets it up: an accepting
 * handle on the async central, the default initializer's decoder and encoder on the accepted
 * channel with the COPS-PR or XDR templates registered after the OPN. The PEP stand-in opens
 * with client type 0x800B or 0x4300; asked to synchronize it reports its device and interface in
 * REQs (PRID/EPD pairs, or a rule id and XDR object, in a ClientSI) and ends with SSC; it
 * acknowledges a decision with a report and answers a keep-alive; closing it is noticed.
 */
public class AsyncCopsTransportTest {

    @Test(timeout = 10000)
    public void copsPrPepOpensReportsAcknowledgesAndCloseIsNoticed() throws Exception {
        // Two RPTs appear because the PEP reports on the decision for its REQ and again after the
        // keep-alive; only the first one makes the handler send a keep-alive.
        assertEquals("[OPN 800b erx-1, REQ FrwkDeviceIdEntry, REQ JunoseIpInterfaceEntry fa3/0.7, SSC, RPT, KA sent, RPT, KA]",
            run(JunosePepStandIn.COPS_PR));
    }

    @Test(timeout = 10000)
    public void xdrPepReportsItsInterfaceAsRuleIdAndObject() throws Exception {
        // one REQ for each side of the interface (ingress and egress handles)
        assertEquals("[OPN 4300 erx-1, REQ InterfaceObject fa3/0.7, REQ InterfaceObject fa3/0.7, SSC, RPT, KA sent, RPT, KA]",
            run(JunosePepStandIn.XDR));
    }

    /**
     * Each call builds its own central, server and latches, so the two tests share no state.
     */
    private String run(final int clientType) throws Exception {
        final AsyncCentral central = new AsyncCentral("test");
        final ServerSocketChannel server = ServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
        // Written on the central's thread by the handler and read here only after both latches
        // have fired.
        final List seen = new ArrayList();
        final CountDownLatch keepAliveBack = new CountDownLatch(1);
        final CountDownLatch failure = new CountDownLatch(1);

        // The handle wraps the listening channel, so the acceptor is called when a connection is
        // pending and must do the accept itself.
        AsyncHandle accept = new AsyncHandle(server, central);
        accept.setAcceptor(new AsyncAcceptor() {
            public void acceptHandle(AsyncHandle handle) {
                try {
                    SocketChannel ch = ((ServerSocketChannel) handle.getChannel()).accept();
                    // The initializer and its encoder belong to this one connection; the handler
                    // below replies through them.
                    final COPSInitializer init = new DefaultInitializer();
                    init.init(new AsyncHandle(ch, central), new MessageHandler() {
                        public void messageArrived(COPSDecoder decoder) {
                            try {
                                COPSEncoder enc = init.getEncoder();
                                // The opcode is read from the header before parseMessage, which
                                // must run before any getFirstObject call below.
                                int op = decoder.getOpCode();
                                decoder.parseMessage();
                                if (op == 6) {
                                    seen.add("OPN " + Integer.toHexString(decoder.getClientType()) + " "
                                        + ((PepId) decoder.getFirstObject((byte) 11).asObject()).getId());
                                    // The templates are registered only once the OPN has been
                                    // seen, and the client type picks them; the class 9 object of
                                    // a later REQ decodes as CopsXdrContent or as COPSPRCodec
                                    // according to this choice.
                                    init.registerDeferredTemplates(clientType == JunosePepStandIn.XDR
                                        ? (COPSTemplateProvider) new CopsTemplateInitializer() : new COPSPRInitializer());
                                    // The reply echoes the PEP's client type, with flags 0 and
                                    // opcode 5.
                                    enc.createMessage(decoder.getClientType(), (byte) 0, (byte) 5);
                                    enc.send();
                                } else if (op == 1) {
                                    Handle h = (Handle) decoder.getFirstObject((byte) 1).asObject();
                                    if (clientType == JunosePepStandIn.XDR) {
                                        // The first XDR object is the rule id; its object field
                                        // becomes the oid of the next XDR object, and that oid
                                        // must be set before getXdrObject can build the
                                        // InterfaceObject.
                                        CopsXdrContent xdr = (CopsXdrContent) decoder.getFirstObject((byte) 9).asObject();
                                        PolicyRuleId id = (PolicyRuleId) xdr.nextObject().getXdrObject();
                                        CopsXdrObject obj = xdr.nextObject();
                                        obj.setOid(id.object);
                                        seen.add("REQ InterfaceObject " + ((InterfaceObject) obj.getXdrObject()).interfaceName);
                                    } else {
                                    COPSPRCodec codec = (COPSPRCodec) decoder.getFirstObject((byte) 9).asObject();
                                    COPSPRObject o;
                                    // COPS-PR content comes as PRID then EPD pairs, and a null
                                    // from nextObject ends the list; the PRID is needed to choose
                                    // the entry class that decodes the EPD.
                                    while ((o = codec.nextObject()) != null) {
                                        PRID prid = (PRID) o.asObject();
                                        EncodedPRIData epd = (EncodedPRIData) codec.nextObject().asObject();
                                        BaseEntry e = epd.decodeEntry(prid.getPrid());
                                        seen.add("REQ " + e.getClass().getSimpleName() + (e instanceof JunoseIpInterfaceEntry
                                            ? " " + ((JunoseIpInterfaceEntry) e).junoseIpInterfaceName : ""));
                                    }
                                    }
                                    enc.createMessage(decoder.getClientType(), (byte) 1, (byte) 2);
                                    enc.appendObject(h);
                                    enc.send();
                                } else if (op == 3) {
                                    seen.add("RPT");
                                    // Only the first RPT sends a keep-alive, which gives the
                                    // expected order RPT, KA sent, RPT, KA.
                                    if (!seen.contains("KA sent")) {
                                        seen.add("KA sent");
                                        enc.createMessage(decoder.getClientType(), (byte) 0, (byte) 9);
                                        enc.send();
                                    }
                                } else {
                                    // Any other opcode is recorded as "op N", so an unexpected
                                    // message shows up in the compared string.
                                    seen.add(op == 10 ? "SSC" : op == 9 ? "KA" : "op " + op);
                                    if (op == 9) keepAliveBack.countDown();
                                }
                            } catch (COPSTransportException e) {
                                // Decoding or sending errors go into the label list, where they
                                // break the string comparison instead of being lost on the I/O
                                // thread.
                                seen.add(e.toString());
                            }
                        }

                        public void copsFailure(COPSTransportException e) {
                            failure.countDown();
                        }
                    }, 4096, 4096, 65536, (InetSocketAddress) ch.socket().getLocalSocketAddress(),
                        (InetSocketAddress) ch.socket().getRemoteSocketAddress());
                } catch (java.io.IOException e) {
                    // An accept failure is rethrown unchecked because acceptHandle declares no
                    // checked exception.
                    throw new RuntimeException(e);
                }
            }
        });
        accept.setAccepting(true);
        Thread io = new Thread() {
            public void run() {
                try {
                    central.mainloop();
                } catch (java.io.IOException e) {
                    // the latches fail the test
                }
            }
        };
        // A daemon thread cannot keep the JVM alive if the shutdown below is never reached.
        io.setDaemon(true);
        io.start();

        JunosePepStandIn pep = new JunosePepStandIn("127.0.0.1", server.socket().getLocalPort(),
            clientType, "erx-1", "default", new String[] {"fa3/0.7"});
        // The keep-alive latch counts down only after OPN, REQ, SSC and the RPT that triggers the
        // keep-alive, so every label before it is already in the list.
        assertTrue("keep-alive not answered: " + seen, keepAliveBack.await(5, TimeUnit.SECONDS));
        assertTrue(pep.getReceived().contains(Integer.valueOf(2)));
        // Closing the PEP side must reach the handler as a transport failure.
        pep.close();
        assertTrue("closed connection not noticed", failure.await(5, TimeUnit.SECONDS));
        // The central is shut down before the listening channel is closed, and only after both
        // latches have fired.
        central.shutdown(true);
        server.close();
        return seen.toString();
    }
}
