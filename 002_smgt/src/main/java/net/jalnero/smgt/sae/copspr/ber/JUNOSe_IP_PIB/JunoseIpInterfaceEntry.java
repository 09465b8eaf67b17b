/*
 * Holds one interface instance as forty-three public typed fields, covering interface identity,
 * addressing, login and RADIUS data, tunnel endpoints, and DSL line rates and interleaving delays.
 * Each field is built with its type's no-argument constructor when the instance is created, so
 * none is null. The class registers its OID with BaseEntry on initialization, and getOid returns
 * that shared static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.Bits;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;
import net.jalnero.smgt.sae.copspr.ber.OctetString;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** JUNOSe-IP-PIB JunoseIpInterfaceEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.1.1. */
public class JunoseIpInterfaceEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    /**
     * Public and not final, so it is not a compile-time constant: reading it from another class
     * initializes this one and runs the static registration. Reassigning it changes what getOid
     * returns, but not the value already passed to register.
     */
    public static String oid = "1.3.6.1.4.1.9999.2.1.1.1";

    static {
        register(oid, JunoseIpInterfaceEntry.class);
    }

    public InstanceId junoseIpInterfacePrid = new InstanceId();
    public DisplayString junoseIpInterfaceVirtualRouterName = new DisplayString();
    public DisplayString junoseIpInterfaceName = new DisplayString();
    public Unsigned32 junoseIpInterfaceIfIndex = new Unsigned32();
    public Enumeration junoseIpInterfaceIfType = new Enumeration();
    /**
     * Addresses in this class are OctetString values while masks are Unsigned32, so an address and
     * its mask have different types when read or written.
     */
    public OctetString junoseIpInterfaceIpAddr = new OctetString();
    public Unsigned32 junoseIpInterfaceIpMask = new Unsigned32();
    public OctetString junoseIpInterfaceBroadcastAddr = new OctetString();
    public Unsigned32 junoseIpInterfaceMtu = new Unsigned32();
    public OctetString junoseIpInterfaceUserIpAddr = new OctetString();
    public DisplayString junoseIpInterfaceLoginName = new DisplayString();
    public Unsigned32 junoseIpInterfaceSpeed = new Unsigned32();
    public DisplayString junoseIpInterfaceIfDesc = new DisplayString();
    public DisplayString junoseIpInterfaceIfAlias = new DisplayString();
    /**
     * The port identifier is a DisplayString and the port number beside it is a separate
     * Unsigned32; the two fields are independent.
     */
    public DisplayString junoseIpInterfaceNasPortId = new DisplayString();
    public Unsigned32 junoseIpInterfaceNasPort = new Unsigned32();
    public OctetString junoseIpInterfaceRadiusClass = new OctetString();
    public OctetString junoseIpInterfaceSaeVsasVal = new OctetString();
    /**
     * The only Bits field in the class, so it can hold several capability flags at once rather
     * than one enumerated value.
     */
    public Bits junoseIpInterfaceCapabilitiesVal = new Bits();
    public OctetString junoseIpInterfaceLocalTunnelIpAddr = new OctetString();
    public Unsigned32 junoseIpInterfaceTunnelServerIpMask = new Unsigned32();
    public Unsigned32 junoseIpInterfaceLocalTunnelId = new Unsigned32();
    public Unsigned32 junoseIpInterfaceLocalSessionId = new Unsigned32();
    public OctetString junoseIpInterfaceRemoteTunnelIpAddr = new OctetString();
    public Unsigned32 junoseIpInterfaceRemoteTunnelId = new Unsigned32();
    public Unsigned32 junoseIpInterfaceRemoteSessionId = new Unsigned32();
    public DisplayString junoseIpInterfaceRemoteHostName = new DisplayString();
    public Enumeration junoseIpInterfaceMode = new Enumeration();
    /**
     * The rate and delay fields that follow come in Upstream and Downstream pairs, each direction
     * a separate Unsigned32, so a change to one direction leaves the other untouched.
     */
    public Unsigned32 junoseIpInterfaceUpstreamRate = new Unsigned32();
    public Unsigned32 junoseIpInterfaceDownstreamRate = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMinimumDataRateUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMinimumDataRateDownstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceAttainableDataRateUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceAttainableDataRateDownstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMaximumDataRateUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMaximumDataRateDownstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMinimumLowPowerDataRateUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMinimumLowPowerDataRateDownstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMaximumInterleavingDelayUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceActualInterleavingDelayUpstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceMaximumInterleavingDelayDownstream = new Unsigned32();
    public Unsigned32 junoseIpInterfaceActualInterleavingDelayDownstream = new Unsigned32();
    public Enumeration junoseIpInterfaceDSLlinestate = new Enumeration();

    public String getOid() {
        return oid;
    }
}
