/*
 * Wraps a private copy of a router's IP interface entry and exposes its fields as interface
 * classification values, converting raw numbers, addresses and byte strings to Java types. The
 * constructor checks the entry's virtual router name against the given one, keeps that name in its
 * own field and nulls it in the stored copy; cloneEntry puts the name back into each clone it
 * returns. A null NAS address is replaced with the unknown address. Attributes packed in the SAE
 * VSA field are parsed lazily by the first call to getServiceBundle or getSessionId and then
 * cached.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpInterfaceEntry;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;
import net.jalnero.smgt.sae.router.DefaultICC;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.util.VsaEncodedProperties;

public class JunoseInterfaceContext extends DefaultICC
{
  private static LogWriter errorLog = LogWriter.getLogWriter("JunosEIcc", (byte) 50);
  private static LogWriter debugLog = LogWriter.getLogWriter("JunosEIcc", (byte) 10);

  /**
   * Indexed directly by the interface type value: 0 maps to an empty string, and values outside 0
   * to 3 throw.
   */
  private static String[] INTERFACE_TYPES = {"", "IP", "IPV6", "L2TP"};

  /**
   * A clone taken in the constructor, whose virtual router name is set to null.
   */
  private JunoseIpInterfaceEntry entry;

  // parsed SAE attributes
  private VsaEncodedProperties attributes;
  /**
   * Never null after construction.
   */
  private InetAddress nasAddress;
  private String virtualRouterName;
  
  public String getInterfaceName() { return entry.junoseIpInterfaceName.getStringValue(); }
  
  public String getIfAlias() { return entry.junoseIpInterfaceIfAlias.getStringValue(); }
  
  public String getIfDesc() { return entry.junoseIpInterfaceIfDesc.getStringValue(); }
  
  /**
   * Masking keeps the low 32 bits, so an index above 2^31-1 comes back negative; for example
   * 4294967295 returns -1.
   */
  public int getIfIndex() { return (int)(entry.junoseIpInterfaceIfIndex.getValue() & 0xFFFFFFFFL); }
  
  public String getNasPortId() { return entry.junoseIpInterfaceNasPortId.getStringValue(); }
  
  public int getNasPort() { return (int)entry.junoseIpInterfaceNasPort.getValue(); }
  
  public String getRadiusClass() {
    try {
      // ISO-8859-1 maps each byte to one char, so every byte value survives in the string; the
      // catch path returns an empty string.
      return new String(entry.junoseIpInterfaceRadiusClass.getValue(), "ISO-8859-1");
    } catch (UnsupportedEncodingException ex) {
      errorLog.println("Failed to encode radius class due to " + ex);
      return "";
    }
  }
  
  /**
   * Parses the VSA bytes on the first call and reuses the result afterwards, until clearAttributes
   * resets it.
   */
  private final void ensureAttributes() {
    if (attributes == null) {
      attributes = new VsaEncodedProperties(entry.junoseIpInterfaceSaeVsasVal.getValue());
    }
  }
  
  public String getServiceBundle() {
    ensureAttributes();
    // Returns an empty string when the attribute is absent.
    return attributes.getProperty("serviceBundle", "");
  }
  
  public InetAddress getUserIpAddress() { return IpAddressUtil.getInetAddress(entry.junoseIpInterfaceUserIpAddr.getValue()); }
  
  public String getPppLoginName() { return entry.junoseIpInterfaceLoginName.getStringValue(); }
  
  public InetAddress getIpAddress() { return IpAddressUtil.getInetAddress(entry.junoseIpInterfaceIpAddr.getValue()); }
  
  public int getIpMask() { return (int)entry.junoseIpInterfaceIpMask.getValue(); }
  
  /**
   * Same 32-bit mask as getIfIndex.
   */
  public int getMtu() { return (int)(entry.junoseIpInterfaceMtu.getValue() & 0xFFFFFFFFL); }
  
  public InetAddress getBroadcastAddr() { return IpAddressUtil.getInetAddress(entry.junoseIpInterfaceBroadcastAddr.getValue()); }

  /**
   * Read from the field, since the stored entry's own copy of the name has been nulled.
   */
  public String getVirtualRouterName() { return virtualRouterName; }
  
  public long getInterfaceSpeed() { return entry.junoseIpInterfaceSpeed.getValue(); }
  
  public InetAddress getNasIp() { return nasAddress; }
  
  /**
   * Tests a single bit of the capabilities value.
   */
  public boolean hasCapability(int bit) { return entry.junoseIpInterfaceCapabilitiesVal.checkBit(bit); }
  
  public String getSessionId() {
    ensureAttributes();
    // Shares the cached attributes with getServiceBundle, so only the first of the two calls
    // parses.
    return attributes.getProperty("acctSessId", "");
  }
  
  public InterfaceClassificationContext getImplClass() { return this; }

  public String getInterfaceType() { return INTERFACE_TYPES[(int)entry.junoseIpInterfaceIfType.getValue()]; }
  
  public InetAddress getTunnelServerIpAddress() { return IpAddressUtil.getInetAddress(entry.junoseIpInterfaceLocalTunnelIpAddr.getValue()); }
  
  public int getTunnelServerIpMask() { return (int)entry.junoseIpInterfaceTunnelServerIpMask.getValue(); }
  
  public int getTunnelId() { return (int)entry.junoseIpInterfaceLocalTunnelId.getValue(); }
  
  public int getTunnelSessionId() { return (int)entry.junoseIpInterfaceLocalSessionId.getValue(); }
  
  public InetAddress getRemoteTunnelIpAddress() { return IpAddressUtil.getInetAddress(entry.junoseIpInterfaceRemoteTunnelIpAddr.getValue()); }
  
  public int getRemoteTunnelId() { return (int)entry.junoseIpInterfaceRemoteTunnelId.getValue(); }
  
  public int getRemoteTunnelSessionId() { return (int)entry.junoseIpInterfaceRemoteSessionId.getValue(); }
  
  public String getRemoteHostName() { return entry.junoseIpInterfaceRemoteHostName.getStringValue(); }
  
  public JunoseIpInterfaceEntry cloneEntry() {
    // The local variable shadows the field; only the clone gets a fresh DisplayString of the name,
    // so the stored copy stays nulled.
    JunoseIpInterfaceEntry entry = (JunoseIpInterfaceEntry)this.entry.clone();
    entry.junoseIpInterfaceVirtualRouterName = new DisplayString(getVirtualRouterName());

    return entry;
  }
  
  public int getAccessMode() { return (int)entry.junoseIpInterfaceMode.getValue(); }

  public long getAccessUpstreamRate() { return entry.junoseIpInterfaceUpstreamRate.getValue(); }

  public long getAccessDownstreamRate() { return entry.junoseIpInterfaceDownstreamRate.getValue(); }
  
  public long getMinUpstreamRate() { return entry.junoseIpInterfaceMinimumDataRateUpstream.getValue(); }

  public long getMinDownstreamRate() { return entry.junoseIpInterfaceMinimumDataRateDownstream.getValue(); }

  public long getAttainableUpstreamRate() { return entry.junoseIpInterfaceAttainableDataRateUpstream.getValue(); }

  public long getAttainableDownstreamRate() { return entry.junoseIpInterfaceAttainableDataRateDownstream.getValue(); }

  public long getMaximumUpstreamRate() { return entry.junoseIpInterfaceMaximumDataRateUpstream.getValue(); }

  public long getMaximumDownstreamRate() {  return entry.junoseIpInterfaceMaximumDataRateDownstream.getValue(); }

  public long getMinimumLowPowerUpstreamRate() { return entry.junoseIpInterfaceMinimumLowPowerDataRateUpstream.getValue(); }

  public long getMinimumLowPowerDownstreamRate() { return entry.junoseIpInterfaceMinimumLowPowerDataRateDownstream.getValue(); }

  public long getMaximumInterleavingUpstreamDelay() {  return entry.junoseIpInterfaceMaximumInterleavingDelayUpstream.getValue(); }

  public long getActualInterleavingUpstreamDelay() {  return entry.junoseIpInterfaceActualInterleavingDelayUpstream.getValue(); }

  public long getMaximumInterleavingDownstreamDelay() { return entry.junoseIpInterfaceMaximumInterleavingDelayDownstream.getValue(); }

  public long getActualInterleavingDownstreamDelay() { return entry.junoseIpInterfaceActualInterleavingDelayDownstream.getValue(); }

  public int getDslLineStat() { return (int)entry.junoseIpInterfaceDSLlinestate.getValue(); }

  /**
   * Only the constructor calls this, before anything is parsed.
   */
  private final void clearAttributes() { attributes = null; }

  /**
   * Works on a clone, so nulling the name at the end changes the stored copy and not the caller's
   * object.
   */
  public JunoseInterfaceContext(JunoseIpInterfaceEntry entry, InetAddress nasIp, String virtualRouter) {
    clearAttributes();
    this.entry = (JunoseIpInterfaceEntry)entry.clone();
    
    // Compared before the field is cleared; a mismatch throws.
    if (!virtualRouter.equals(this.entry.junoseIpInterfaceVirtualRouterName.getStringValue())) {
      throw new IllegalArgumentException("VirtualRouterName field of interface entry differs from the device name");
    }
    
    if (nasIp != null) {
      this.nasAddress = nasIp;
    } else {
      nasAddress = IpAddressUtil.UNKNOWN_INET_ADDRESS;
    }
    this.virtualRouterName = virtualRouter;
    // From here on the name is held only in virtualRouterName; the stored entry carries a display
    // string set to null.
    this.entry.junoseIpInterfaceVirtualRouterName = new DisplayString();
    this.entry.junoseIpInterfaceVirtualRouterName.setNull();
  }
}
