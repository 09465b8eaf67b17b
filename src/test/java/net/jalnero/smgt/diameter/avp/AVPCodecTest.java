/*
 * Checks AVPCodec against the Diameter AVP layout: exact encoded bytes for a base AVP and a vendor
 * AVP, then a round trip through decode. decode returns a map from each class's KEY to a list of
 * instances. A final test checks that an unknown code is kept and re-encoded byte for byte, and
 * that a length beyond the data is refused.
 */
package net.jalnero.smgt.diameter.avp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AVPCodecTest {

    @Test(timeout = 5000)
    public void encodesHeaderFlagsVendorAndPaddingAsRfc6733() {
        byte[] b = AVPCodec.encode(Arrays.asList(new Object[] { new SessionId("ab"), new JuniperIfIndex(7) }));
        // Each header has a 4-byte code, a flags byte and a 3-byte length that excludes padding.
        // Session-Id: 8 + 2 = 10, padded to 12. Vendor AVP: flags 0xc0, code 0x7d8 = 2008, length
        // 8 + 4 vendor + 4 value = 16, vendor 0x0a4c = 2636.
        assertArrayEquals(new byte[] {
                0, 0, 1, 7, 0x40, 0, 0, 10, 'a', 'b', 0, 0,                       // Session-Id, M, length 10, padded
                0, 0, 0x07, (byte) 0xd8, (byte) 0xc0, 0, 0, 16, 0, 0, 0x0a, 0x4c, // vendor AVP: V+M, length 16, vendor 2636
                0, 0, 0, 7 }, b);
    }

    @Test(timeout = 5000)
    public void roundTripKeepsTypesValuesOrderAndGroups() {
        JuniperPolicyInstall install = new JuniperPolicyInstall();
        install.addJuniperPolicyName(new JuniperPolicyName("p1"));
        install.addJuniperPolicyName(new JuniperPolicyName("p2"));
        JuniperAcctRecord record = new JuniperAcctRecord();
        // 0x1234567890 needs more than 32 bits, so this value must survive as 64-bit.
        record.addAVP(new AccountingInputOctets(0x1234567890L));
        // 0xfffffffe is above Integer.MAX_VALUE, so this checks unsigned 32-bit handling.
        record.addAVP(new AcctSessionTime(0xfffffffeL));
        FailedAvp failed = new FailedAvp();
        failed.setAVP(new SessionId());
        byte[] b = AVPCodec.encode(Arrays.asList(new Object[] { new SessionId("s;1"), new ResultCode(2001), install,
                new JuniperDhcpGiAddress(new byte[] { 10, 0, 0, 1 }), record, failed, new SessionId("s;2") }));

        // The two Session-Ids are separated by other AVPs and still land in one list, in encoding
        // order.
        Map m = AVPCodec.decode(b);
        List ids = (List) m.get(SessionId.KEY);
        assertEquals("s;1", ((SessionId) ids.get(0)).getStringValue());
        assertEquals("s;2", ((SessionId) ids.get(1)).getStringValue());
        assertEquals(2001, ((ResultCode) ((List) m.get(ResultCode.KEY)).get(0)).getValue());
        List names = ((JuniperPolicyInstall) ((List) m.get(JuniperPolicyInstall.KEY)).get(0)).getJuniperPolicyName();
        assertEquals(Arrays.asList(new Object[] { new JuniperPolicyName("p1"), new JuniperPolicyName("p2") }), names);
        assertArrayEquals(new byte[] { 10, 0, 0, 1 }, ((JuniperDhcpGiAddress) ((List) m.get(JuniperDhcpGiAddress.KEY)).get(0)).getAddress());
        JuniperAcctRecord r = (JuniperAcctRecord) ((List) m.get(JuniperAcctRecord.KEY)).get(0);
        assertEquals(0x1234567890L, r.getAccountingInputOctets().getValue());
        assertEquals(0xfffffffeL, r.getAcctSessionTime().getValue());
        // A member that was never added decodes as null.
        assertNull(r.getAccountingOutputOctets());
        assertTrue(((FailedAvp) ((List) m.get(FailedAvp.KEY)).get(0)).iterator().next() instanceof SessionId);
    }

    @Test(timeout = 5000)
    public void unknownAvpIsKeptAndMalformedIsRefused() {
        // Code 0x270f = 9999, length 9 = 8 header + one data byte, padded with three zeros to 12.
        byte[] unknown = { 0, 0, 0x27, 0x0f, 0, 0, 0, 9, 5, 0, 0, 0 };
        List l = AVPCodec.decodeList(unknown);
        assertEquals(9999, ((DiameterAttributeType) l.get(0)).getCode());
        // Re-encoding the unknown AVP reproduces the input exactly, padding included.
        assertArrayEquals(unknown, AVPCodec.encode(l));
        try {
            // A declared length of 40 against 12 available bytes must raise
            // IllegalArgumentException.
            AVPCodec.decode(new byte[] { 0, 0, 1, 7, 0x40, 0, 0, 40, 'a', 0, 0, 0 });
            throw new AssertionError("length beyond the data was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
