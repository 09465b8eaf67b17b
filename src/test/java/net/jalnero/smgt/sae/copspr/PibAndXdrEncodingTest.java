/*
 * Writes provisioning instances and reads them back through the COPS-PR codec, the BER entry
 * classes and the XDR objects. A PIB entry is written as a PRID followed by its encoded data, and
 * read back by pairing each PRID with the next EPD. References between entries are rebuilt after
 * reading through a retriever that maps PRIDs to entries. A provisioning id goes through Java
 * serialization, and an XDR object written in an older class is read back as the current one.
 */
package net.jalnero.smgt.sae.copspr;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.EntryRetriever;
import net.jalnero.smgt.sae.copspr.ber.UnknownPridException;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copsxdr.CopsXdrObject;
import net.jalnero.smgt.sae.router.junose.state.JunosEProvisioningId;
import net.jalnero.smgt.sae.xdr.InterfaceObject;
import net.jalnero.smgt.sae.xdr.InterfaceObject_1;
import net.jalnero.smgt.sae.xdr.RuleRateLimitAcct;

import org.junit.Test;

/** The PIB (BER) and XDR encodings of provisioning instances, through the COPS-PR codec. */
public class PibAndXdrEncodingTest {

    private static COPSPRCodec codec() {
        // The codec is the initializer's deferred template, the same kind that decodes REQ
        // content.
        return (COPSPRCodec) new COPSPRInitializer().nextDeferredTemplate();
    }

    @Test(timeout = 5000)
    public void interfaceEntryRoundTripsThroughPridAndEpd() {
        COPSPRCodec codec = codec();
        JunoseIpInterfaceEntry entry = new JunoseIpInterfaceEntry();
        // 4000000000 is above the int maximum of 2147483647, so the instance id must be carried as
        // an unsigned 32-bit value; it comes back as the PRID suffix ".4000000000".
        entry.setInstanceId(new InstanceId(4000000000L));
        entry.junoseIpInterfaceName.setValue("fastEthernet3/0.100");
        entry.junoseIpInterfaceVirtualRouterName.setValue("default");
        entry.junoseIpInterfaceIfIndex.setValue(77);
        entry.junoseIpInterfaceIpAddr.setValue(new byte[] {10, 1, 2, 3});
        // 0xfffffffe is 4294967294, which is again above the signed int range.
        entry.junoseIpInterfaceSpeed.setValue(0xfffffffeL);
        // 0x40 is binary 01000000; checkBit(1) is true and checkBit(0) false, so bits are counted
        // from the most significant bit.
        entry.junoseIpInterfaceCapabilitiesVal.setValue(new byte[] {(byte) 0x40});
        // A 300-byte value is longer than 127, so BER needs its long length form.
        entry.junoseIpInterfaceSaeVsasVal.setValue(new byte[300]);
        // A null column has to come back as null, not as an empty value.
        entry.junoseIpInterfaceRemoteHostName.setNull();

        ByteBuffer buf = ByteBuffer.allocate(2048);
        // The PRID and the EPD are written back to back, as they appear in a REQ.
        new PRID(entry.getPrid()).write(buf);
        new EncodedPRIData(entry).write(buf);
        // The check covers both objects together, since each one is padded.
        assertEquals("objects are padded to 4 bytes", 0, buf.position() % 4);
        buf.flip();

        codec.read(buf);
        PRID prid = (PRID) codec.nextObject().asObject();
        assertEquals(JunoseIpInterfaceEntry.oid + ".4000000000", prid.getPrid().getStringValue());
        EncodedPRIData epd = (EncodedPRIData) codec.nextObject().asObject();
        // decodeEntry uses the PRID to choose the entry class that parses the EPD.
        BaseEntry decoded = epd.decodeEntry(prid.getPrid());
        // A null after the one pair shows that padding leaves no stray object behind.
        assertNull(codec.nextObject());

        assertTrue(decoded instanceof JunoseIpInterfaceEntry);
        assertEquals(entry, decoded);
        JunoseIpInterfaceEntry ie = (JunoseIpInterfaceEntry) decoded;
        assertEquals(4000000000L, ie.getInstanceId().getValue());
        assertEquals(0xfffffffeL, ie.junoseIpInterfaceSpeed.getValue());
        assertTrue(ie.junoseIpInterfaceCapabilitiesVal.checkBit(1));
        assertFalse(ie.junoseIpInterfaceCapabilitiesVal.checkBit(0));
        assertTrue(ie.junoseIpInterfaceRemoteHostName.isNull());
        assertEquals(300, ie.junoseIpInterfaceSaeVsasVal.getValue().length);
    }

    @Test(timeout = 5000)
    public void referenceRebuildsThroughRetrieverAndUnknownPrcIsRefused() throws Exception {
        final JunoseIpPolicyListEntry list = new JunoseIpPolicyListEntry();
        list.setInstanceId(new InstanceId(9));
        FrwkReferenceEntry ref = new FrwkReferenceEntry();
        ref.setInstanceId(new InstanceId(3));
        // Setting the reference stores the target's PRID, as the next line checks.
        ref.setfrwkReferenceInstance(list);
        assertEquals(list.getPrid(), ref.frwkReferenceInstance);

        ByteBuffer buf = ByteBuffer.allocate(256);
        ref.write(buf);
        buf.flip();
        // instantiate picks the entry class from the PRID's class prefix, with 3 as the instance.
        FrwkReferenceEntry copy = (FrwkReferenceEntry) BaseEntry.instantiate(new Prid(FrwkReferenceEntry.oid + ".3"));
        copy.read(buf);
        // Reading restores only the PRID of the reference; the object link stays null until
        // rebuild.
        assertNull(copy.frwkReferenceInstanceEntRef);
        // The retriever resolves only the list's PRID and throws for any other, so rebuild has to
        // ask for exactly that one.
        copy.rebuild(new EntryRetriever() {
            public BaseEntry retrieve(Prid prid) throws UnknownPridException {
                if (prid.equals(list.getPrid())) return list;
                throw new UnknownPridException("Unknown PRID " + prid);
            }
        });
        assertSame(list, copy.frwkReferenceInstanceEntRef);
        assertEquals(ref, copy);

        try {
            // A PRID whose class is unknown is refused with IllegalArgumentException instead of
            // being given a generic entry.
            BaseEntry.instantiate(new Prid("1.3.6.1.4.1.1.1.1"));
            fail("unknown PRC accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The buffer ends before the entry's encoding does, and read must fail with IOException
        // rather than return a partial entry.
        ByteBuffer truncated = ByteBuffer.wrap(new byte[] {0x42, 0x04, 0x01});
        try {
            new JunoseIpPolicyListEntry().read(truncated);
            fail("truncated EPD accepted");
        } catch (java.io.IOException expected) {
        }
    }

    @Test(timeout = 5000)
    public void provisioningIdSurvivesSerializationWithItsInstance() throws Exception {
        // The PRID "<list oid>.300" is split into the container id (the oid) and the instance id
        // "300", and both must survive serialization.
        JunosEProvisioningId id = JunosEProvisioningId.createJunosEProvisioningId(
            new Prid(JunoseIpPolicyListEntry.oid + ".300"));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
        out.writeObject(id);
        out.close();
        JunosEProvisioningId back = (JunosEProvisioningId) new java.io.ObjectInputStream(
            new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(id, back);
        assertEquals("300", back.getInstanceId());
        assertEquals(JunoseIpPolicyListEntry.oid, back.getContainerId());
    }

    @Test(timeout = 5000)
    public void xdrInterfaceObjectOfOlderFormBecomesCurrentForm() {
        // The older class is written; reading it below must give the current InterfaceObject with
        // its fields carried over.
        InterfaceObject_1 old = new InterfaceObject_1();
        old.interfaceUid = 12;
        old.interfaceName = "atm2/0.7";
        old.ipAddress = 0x0a000001;
        old.capabilities = new byte[] {1, 2, 3};

        ByteBuffer buf = ByteBuffer.allocate(1024);
        new CopsXdrObject(old).write(buf);
        assertEquals(0, buf.position() % 4);
        buf.flip();
        CopsXdrObject read = new CopsXdrObject(buf);
        // The oid has to be set before getXdrObject, which builds the object.
        read.setOid(1);
        InterfaceObject io = (InterfaceObject) read.getXdrObject();
        assertEquals(12, io.interfaceUid);
        assertEquals("atm2/0.7", io.interfaceName);
        assertEquals(0x0a000001, io.ipAddress);
        assertArrayEquals(new byte[] {1, 2, 3}, io.capabilities);
        assertEquals(28, io.getOid());

        RuleRateLimitAcct acct = new RuleRateLimitAcct();
        acct.greenBytes = -1;
        acct.yellowBytes = 1;
        acct.upperRedBytes = 2;
        // With these counters the object counts as an accounting rule, and the low and high byte
        // totals it reports are pinned here.
        assertTrue(acct.isAccountingRule());
        assertEquals(0, acct.getLowBytes());
        assertEquals(3, acct.getHighBytes());
    }
}
