/*
 * Turns a list of AVP objects into the AVP bytes of a Diameter message, and turns those bytes back
 * into objects. A static registry is built once from TYPES. It maps each AVP's key (vendor id in
 * the upper 32 bits, code in the lower 32) to the class that decodeList instantiates. Known AVPs
 * therefore come back typed, and all others come back as plain DiameterAttributeType. Grouped AVPs
 * recurse, because GroupedType.getData calls encode and GroupedType.setData calls decodeList.
 */
package net.jalnero.smgt.diameter.avp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes AVPs to the bytes of a Diameter message's AVP part and back (RFC 6733, section 4.1):
 * code (4 bytes), flags (1), length (3, header and data without padding), vendor id (4, only
 * with the V flag), data, padding to a multiple of 4.
 */
public class AVPCodec {

    /**
     * Each class here needs a public no-argument constructor, because the registry and decodeList
     * create it with newInstance. Class.class names this package's Class AVP, which shadows
     * java.lang.Class inside the package.
     */
    private static final java.lang.Class[] TYPES = {
        AccountingInputOctets.class,
        AccountingOutputOctets.class,
        AccountingInputPackets.class,
        AccountingOutputPackets.class,
        AccountingRecordNumber.class,
        AccountingRecordType.class,
        AccountingSessionId.class,
        AcctInterimInterval.class,
        AcctSessionTime.class,
        AuthSessionState.class,
        Class.class,
        DestinationHost.class,
        DestinationRealm.class,
        OriginHost.class,
        OriginRealm.class,
        FailedAvp.class,
        FramedIpAddress.class,
        FramedIpNetmask.class,
        FramedMtu.class,
        FramedPool.class,
        NasIpAddress.class,
        NasIpv6Address.class,
        NasPort.class,
        NasPortId.class,
        ResultCode.class,
        SessionId.class,
        TerminationCause.class,
        UserName.class,
        TunnelAssignmentId.class,
        TunnelServerEndpoint.class,
        JuniperAcctCollect.class,
        JuniperAcctRecord.class,
        JuniperAuthRequestType.class,
        JuniperBroadcastAddress.class,
        JuniperDhcpGiAddress.class,
        JuniperDhcpOptions.class,
        JuniperIfAlias.class,
        JuniperIfIndex.class,
        JuniperIfIpAddress.class,
        JuniperIfIpMask.class,
        JuniperIfName.class,
        JuniperIfType.class,
        JuniperInterfaceSpeed.class,
        JuniperJsrcPartition.class,
        JuniperLogicalSystem.class,
        JuniperLoginType.class,
        JuniperMacAddress.class,
        JuniperPolicyAction.class,
        JuniperPolicyDefinition.class,
        JuniperPolicyFailed.class,
        JuniperPolicyFailedCause.class,
        JuniperPolicyFailedReason.class,
        JuniperPolicyInstall.class,
        JuniperPolicyModify.class,
        JuniperPolicyName.class,
        JuniperPolicyRemove.class,
        JuniperPolicySuccess.class,
        JuniperRequestType.class,
        JuniperRoutingInstance.class,
        JuniperSdxAcctServiceInterim.class,
        JuniperSdxAcctServiceStart.class,
        JuniperSdxAcctUserInterim.class,
        JuniperSdxAcctUserStart.class,
        JuniperSdxAuthContext.class,
        JuniperSdxAuthRequest.class,
        JuniperSdxAuthResponse.class,
        JuniperSdxNasClientName.class,
        JuniperSdxRouteConfig.class,
        JuniperServiceActivation.class,
        JuniperServiceBundle.class,
        JuniperServiceCorrelationId.class,
        JuniperSynchronization.class,
        JuniperSynchronizationType.class,
        JuniperTemplateName.class,
        JuniperTunnelId.class,
        JuniperTunnelServerIpMask.class,
        JuniperUserSessionId.class,
        JuniperSubstitution.class,
    };

    /**
     * Maps key to class; two types with the same code and vendor would leave only the later one.
     */
    private static final Map REGISTRY = new HashMap();

    static {
        for (int i = 0; i < TYPES.length; i++) {
            try {
                // An instance is made only to read its key, which its constructor fixes from code
                // and vendor id; any failure stops the class from loading.
                REGISTRY.put(((DiameterAttributeType) TYPES[i].newInstance()).getKey(), TYPES[i]);
            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /**
     * Writes the AVPs in list order; for a GroupedType, getData encodes the children first, so
     * nesting is handled by recursion.
     */
    public static byte[] encode(List avps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator i = avps.iterator(); i.hasNext();) {
            DiameterAttributeType avp = (DiameterAttributeType) i.next();
            byte[] data = avp.getData();
            boolean vendor = (avp.getFlags() & DiameterAttributeType.FLAG_VENDOR) != 0;
            // The length covers header and data but not padding: 4 data bytes without a vendor
            // give 12, and 5 with a vendor give 17.
            int length = (vendor ? 12 : 8) + data.length;
            writeInt(out, avp.getCode());
            // Flags go in the top byte and the length in the low 24 bits; a length of 2^24 or more
            // would spill into the flags byte.
            writeInt(out, (avp.getFlags() << 24) | length);
            if (vendor) {
                writeInt(out, avp.getVendorId());
            }
            out.write(data, 0, data.length);
            // Pads with zeros to the next multiple of 4: a length of 17 adds 3 bytes, a length of
            // 12 adds none.
            for (int p = length; p % 4 != 0; p++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    /** The AVPs of bytes, filed by KEY; each value is a List of DiameterAttributeType in order. */
    public static Map decode(byte[] bytes) {
        // LinkedHashMap keeps the keys in the order of their first AVP, and repeated AVPs share
        // one list.
        Map map = new LinkedHashMap();
        for (Iterator i = decodeList(bytes).iterator(); i.hasNext();) {
            DiameterAttributeType avp = (DiameterAttributeType) i.next();
            List l = (List) map.get(avp.getKey());
            if (l == null) {
                map.put(avp.getKey(), l = new ArrayList());
            }
            l.add(avp);
        }
        return map;
    }

    /** The AVPs of bytes in order; throws IllegalArgumentException on a malformed AVP. */
    public static List decodeList(byte[] bytes) {
        List list = new ArrayList();
        int pos = 0;
        // A null array gives an empty list, and a tail shorter than an 8-byte header is skipped
        // without error.
        while (bytes != null && pos + 8 <= bytes.length) {
            int code = readInt(bytes, pos);
            int flags = bytes[pos + 4] & 0xff;
            int length = readInt(bytes, pos + 4) & 0xffffff;
            int header = (flags & DiameterAttributeType.FLAG_VENDOR) != 0 ? 12 : 8;
            // Rejects a length smaller than its own header or one that runs past the array.
            if (length < header || pos + length > bytes.length) {
                throw new IllegalArgumentException("malformed AVP " + code + " at offset " + pos);
            }
            // Without the V flag the vendor is 0, which matches the keys of the standard AVPs.
            int vendorId = header == 12 ? readInt(bytes, pos + 8) : 0;
            byte[] data = new byte[length - header];
            System.arraycopy(bytes, pos + header, data, 0, data.length);
            DiameterAttributeType avp = null;
            // A known code arriving under a different vendor id misses the registry and decodes as
            // a plain DiameterAttributeType.
            java.lang.Class type = (java.lang.Class) REGISTRY.get(DiameterAttributeType.key(code, vendorId));
            try {
                avp = type == null ? new DiameterAttributeType(code, vendorId, flags) : (DiameterAttributeType) type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
            // Replaces the flags the constructor set, so the AVP keeps its flags as received.
            avp.setFlags(flags);
            // For a GroupedType this parses the children, so a malformed nested AVP throws here
            // too.
            avp.setData(data);
            list.add(avp);
            // Skips the padding: (length + 3) & ~3 turns 17 into 20 and leaves 12 as 12.
            pos += (length + 3) & ~3;
        }
        return list;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so the shifts need no mask; the
        // most significant byte goes first.
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    private static int readInt(byte[] b, int pos) {
        // Masking with 0xff undoes sign extension before each shift.
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }
}
