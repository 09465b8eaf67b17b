/*
 * Holds one discover-decision instance: an accept Enumeration, display strings for domain, server
 * and boot file names, an Unsigned32 lease time, and OctetString values for RADIUS session
 * attributes and DHCP options. Each field starts from its type's no-argument constructor, so
 * callers can read any field of a new instance without a null check. The static block registers
 * the OID with BaseEntry at class initialization, and getOid returns that OID from every instance.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;
import net.jalnero.smgt.sae.copspr.ber.OctetString;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** JUNOSe-IP-PIB JunoseIpDiscoverDecisionEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.3.1. */
public class JunoseIpDiscoverDecisionEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.3.1";

    static {
        register(oid, JunoseIpDiscoverDecisionEntry.class);
    }

    public InstanceId junoseIpDiscoverDecisionPrid = new InstanceId();
    public Enumeration junoseIpDiscoverDecisionAccept = new Enumeration();
    public DisplayString junoseIpDiscoverDecisionDomainName = new DisplayString();
    public Unsigned32 junoseIpDiscoverDecisionLeaseTime = new Unsigned32();
    public DisplayString junoseIpDiscoverDecisionServerName = new DisplayString();
    public DisplayString junoseIpDiscoverDecisionBootFile = new DisplayString();
    public OctetString junoseIpDiscoverDecisionRadiusSessionAttributes = new OctetString();
    public OctetString junoseIpDiscoverDecisionDhcpOptions = new OctetString();

    public String getOid() {
        return oid;
    }
}
