/*
 * Holds one address-request instance as eleven public typed fields, and registers its OID and
 * class with BaseEntry.register when the class is initialized. Each field is built with its type's
 * no-argument constructor, so a new instance has no null fields. getOid returns the shared static
 * OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.OctetString;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** JUNOSe-IP-PIB JunoseIpAddressRequestEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.2.1. */
public class JunoseIpAddressRequestEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.2.1";

    static {
        register(oid, JunoseIpAddressRequestEntry.class);
    }

    public InstanceId junoseIpAddressRequestPrid = new InstanceId();
    public DisplayString junoseIpAddressRequestVirtualRouterName = new DisplayString();
    public DisplayString junoseIpAddressRequestInterfaceName = new DisplayString();
    public Unsigned32 junoseIpAddressRequestIfIndex = new Unsigned32();
    public OctetString junoseIpAddressRequestMacAddress = new OctetString();
    public OctetString junoseIpAddressRequestDhcpPacket = new OctetString();
    public OctetString junoseIpAddressRequestClientAddress = new OctetString();
    public Unsigned32 junoseIpAddressRequestClientAddressMask = new Unsigned32();
    public DisplayString junoseIpAddressRequestLoginName = new DisplayString();
    public OctetString junoseIpAddressRequestRadiusClass = new OctetString();
    public OctetString junoseIpAddressRequestSaeVsasVal = new OctetString();

    public String getOid() {
        return oid;
    }
}
