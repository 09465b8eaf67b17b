/*
 * Writes PCMM objects into a buffer and reads them back through the codec that the PCMM
 * initializer provides. roundTrip writes each content, checks 4-byte alignment, then pulls objects
 * until nextObject returns null. The tests compare each kind by its text and its PcmmKey, and
 * check how the codec handles unknown kinds, rewinding, a length that runs past the data, and
 * version ordering.
 */
package net.jalnero.smgt.sae.pcmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.BestEffortTP;
import net.jalnero.smgt.sae.pcmm.enc.EventGenInfo;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.GateSpec;
import net.jalnero.smgt.sae.pcmm.enc.GateState;
import net.jalnero.smgt.sae.pcmm.enc.OpaqueData;
import net.jalnero.smgt.sae.pcmm.enc.PCMMContent;
import net.jalnero.smgt.sae.pcmm.enc.PacketCableError;
import net.jalnero.smgt.sae.pcmm.enc.PcmmKey;
import net.jalnero.smgt.sae.pcmm.enc.ServiceClassNameTP;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.pcmm.enc.TransactionID;
import net.jalnero.smgt.sae.pcmm.enc.VersionInfo;

import org.junit.Test;

/** The PCMM objects of a Gate-Set travel through the codec the COPS decoder uses. */
public class PCMMCodecTest {

    private static PCMMCodec codec(ByteBuffer bb) {
        // newInstance gives a codec separate from the initializer's template, and read hands it
        // the buffer to walk.
        PCMMCodec codec = (PCMMCodec) new PCMMInitializer().nextTemplate();
        codec = (PCMMCodec) codec.newInstance();
        codec.read(bb);
        return codec;
    }

    private static List roundTrip(PCMMContent[] contents) {
        ByteBuffer bb = ByteBuffer.allocate(1024);
        for (int i = 0; i < contents.length; i++) {
            // Each object is written with its own header, and the position is checked after each
            // so that every one ends aligned.
            new PCMMObject(contents[i]).write(bb);
            assertEquals("objects end on a 4-byte boundary", 0, bb.position() % 4);
        }
        bb.flip();
        PCMMCodec codec = codec(bb);
        List read = new ArrayList();
        PCMMObject o;
        // A null from nextObject ends the walk; asObject gives back the content.
        while ((o = codec.nextObject()) != null) {
            read.add(o.asObject());
        }
        return read;
    }

    @Test(timeout = 5000)
    public void gateSetObjectsRoundTrip() throws Exception {
        EventGenInfo egi = new EventGenInfo();
        egi.setPrimaryRKSIp(InetAddress.getByName("127.0.0.1"));
        egi.setPrimaryRKSPort((short) 1813);
        byte[] bcid = EventGenInfo.generateCorrelationId(0x12);
        egi.setCorrelationId(bcid);
        BestEffortTP tp = new BestEffortTP();
        tp.setProfile((byte) 7, new int[] {1, 2, 3, 4, 5, 6});
        // The list holds both an IPv4 and an IPv6 subscriber id, so both address lengths are
        // covered.
        PCMMContent[] sent = {
            new TransactionID((short) 0x1234, (short) 4),
            new ApplicationManagerID(0x30005),
            new SubscriberID(InetAddress.getByName("127.0.0.9")),
            new SubscriberID(InetAddress.getByName("::1")),
            new GateSpec(true, (byte) 0, (byte) 0, (byte) 1, (short) 30, (short) 0, (short) 0, (short) 0),
            tp,
            new ServiceClassNameTP((byte) 1, "gold"),
            new OpaqueData(new byte[] {1, 2, 3, 4, 5}),
            egi,
            new GateID(0x1001),
        };
        List read = roundTrip(sent);
        assertEquals(sent.length, read.size());
        for (int i = 0; i < sent.length; i++) {
            // Matching text and an equal PcmmKey show that each object came back as the same kind
            // with the same fields.
            assertEquals(sent[i].toString(), String.valueOf(read.get(i)));
            assertEquals(new PcmmKey(sent[i]), new PcmmKey((PCMMContent) read.get(i)));
        }
        assertEquals(sent[1], read.get(1));
        assertEquals(InetAddress.getByName("::1"), ((SubscriberID) read.get(3)).getId());
        assertTrue(((GateSpec) read.get(4)).isUpstream());
        assertEquals(24, bcid.length);
        assertEquals(new GateID(0x1001), read.get(9));
    }

    @Test(timeout = 5000)
    public void reportObjectsAndUnknownKinds() {
        ByteBuffer bb = ByteBuffer.allocate(64);
        new PCMMObject(new PacketCableError((short) 11, (short) 0)).write(bb);
        // The header gives length 8 (4 header bytes plus 4 zero data bytes), S-Num 99 and S-Type
        // 1.
        bb.putShort((short) 8).put((byte) 99).put((byte) 1).putInt(0);   // an S-Num nobody knows
        new PCMMObject(new GateState((short) 1, (short) 2)).write(bb);
        bb.flip();
        PCMMCodec codec = codec(bb);
        assertEquals(11, ((PacketCableError) codec.nextObject().asObject()).getCode());
        // An unknown kind still yields an object, with null content, so the walk goes on to the
        // GateState after it.
        assertNull(codec.nextObject().asObject());
        assertEquals(2, ((GateState) codec.nextObject().asObject()).getReason());
        // After the null that ends the list, the next call starts again from the first object.
        assertNull(codec.nextObject());
        // the codec rewinds, so the report can be walked again
        assertEquals(PacketCableError.KEY, new PcmmKey(codec.nextObject().asObject()));
    }

    @Test(timeout = 5000)
    public void badLengthIsRejected() {
        ByteBuffer bb = ByteBuffer.allocate(8);
        // The header claims 40 bytes where only 8 exist; the failure is raised when nextObject
        // reaches it, not on read.
        bb.putShort((short) 40).put((byte) 4).put((byte) 1).putInt(7);
        bb.flip();
        try {
            codec(bb).nextObject();
            fail("an object longer than the data must be rejected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 5000)
    public void versionsOrderMajorFirst() {
        VersionInfo base = new VersionInfo((short) 1, (short) 0);
        assertTrue(base.compareTo(new VersionInfo((short) 4, (short) 0)) < 0);
        // 1.10 sorts below 2.0 because the major part is compared first.
        assertTrue(new VersionInfo((short) 1, (short) 10).compareTo(new VersionInfo((short) 2, (short) 0)) < 0);
        assertEquals("4.0", new VersionInfo((short) 4, (short) 0).getVersion());
    }
}
