/*
 * Collects the parts of a DHCP discover decision through setters and packs them into a COPS PR
 * decision entry. Plain strings that are null become empty strings in the entry. Attributes that
 * are unset are left out of an embedded RADIUS attribute block. The DHCP options either come from
 * the setter or are parsed from text by a DhcpManager that all instances share. parseDhcpOptions
 * uses that manager, so it relies on the constructor having run.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpDiscoverDecisionEntry;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.OptionError;
import net.jalnero.smgt.sae.portal.DhcpOptions;
import net.jalnero.smgt.sae.radius.RadiusPacket;

class DiscoverDecisionHelper2 {

    // Build the driver logger.
    private static LogWriter log =
	LogWriter.getLogWriter("DiscoverDecisionHelper",
                               (byte) 50);

    /**
     * Fetched by the first constructor call and then reused by every instance.
     */
    private static DhcpManager dhcpManager;
    /**
     * A single zero-length array sent whenever no DHCP options are set.
     */
    private static byte[] emptyBytes = new byte[0];

    // Unstructured data
    private String userName;
    /**
     * Zero means absent, so toDiscoverDecisionEntry adds no attribute for it.
     */
    private int    framedIp;
    private String classAttr;
    private String framedPool;

    private String vendorAttr1;
    private String vendorAttr31;

    // Structured data
    private boolean reject;
    private String domainName;
    /**
     * Copied into the entry as is, so the default of 0 is sent when it is never set.
     */
    private int leaseTime;
    private String serverName;
    private String bootFile;
    private DhcpOptions dhcpOptions;

    // Constructor
    DiscoverDecisionHelper2() {
        resetFields();

        if (dhcpManager == null)
            dhcpManager = DhcpManager.getInstance();
    }

    // Construct a discover decision entry with the data.
    JunoseIpDiscoverDecisionEntry toDiscoverDecisionEntry() {

	// Each call builds a new entry from the current field values, so the helper can be changed and
	// converted again.
	JunoseIpDiscoverDecisionEntry e =
	    new JunoseIpDiscoverDecisionEntry();

	// Set the priority
	e.junoseIpDiscoverDecisionPrid.setValue(1L);

	// Set the reject field
	e.junoseIpDiscoverDecisionAccept.setValue(2-(reject?1:0));

	// Set the domain name
	e.junoseIpDiscoverDecisionDomainName.setValue((domainName==null)?"":domainName);

	// Set the lease time
	e.junoseIpDiscoverDecisionLeaseTime.setValue(leaseTime);

	// Set the server name
	e.junoseIpDiscoverDecisionServerName.setValue((serverName==null)?"":serverName);

	// Set the boot file
	e.junoseIpDiscoverDecisionBootFile.setValue((bootFile==null)?"":bootFile);

	// Set the Radius attributes
	RadiusPacket pkt = new RadiusPacket();

	// Each RADIUS attribute is added only when its field is set (non-null, or non-zero for
	// framedIp), so a fresh helper gives an empty attribute block.
	if (userName != null)
	    pkt.addStringAttribute(userName, (byte)1);

	// An address of 0 cannot be sent, because 0 is the value that marks the field as unset.
	if (framedIp != 0)
	    pkt.addIntAttribute(framedIp, (byte)8);

	if (classAttr != null)
	    pkt.addStringAttribute(classAttr, (byte)25);

	if (framedPool != null)
	    pkt.addStringAttribute(framedPool, (byte)88);

	if (vendorAttr1 != null)
	    pkt.addVendorAttribute(vendorAttr1, 4874, (byte)1);

	if (vendorAttr31 != null)
	    pkt.addVendorAttribute(vendorAttr31, 4874, (byte)31);

	// Trim off the 20-byte header
	byte [] bytes = new byte[pkt.getLength() - 20];
	// For example, a packet holding a single 12-byte attribute reports a length of 32 and yields a
	// 12-byte array that starts right after the header.
	System.arraycopy(pkt.getBytes(), 20, bytes, 0,
			 bytes.length);

	// Set the RADIUS attributes.
	e.junoseIpDiscoverDecisionRadiusSessionAttributes.setValue(bytes);

	// Set the options attribute
	e.junoseIpDiscoverDecisionDhcpOptions.setValue(
	    (dhcpOptions==null)?emptyBytes:dhcpOptions.getBytes());

	// Reject maps to an accept value of 1 and a non-reject to 2, computed as 2 minus 1 or 0.
	return(e);
    }


    public String getUserName() {
	return userName;
    }

    public void setUserName(String newVal) {
	userName = newVal;
    }

    public int getFramedIp() {
	return framedIp;
    }

    public void setFramedIp(int newVal) {
	framedIp = newVal;
    }

    public String getClassAttr() {
	return classAttr;
    }

    public void setClassAttr(String newVal) {
	classAttr = newVal;
    }

    public String getFramedPool() {
	return framedPool;
    }

    public void setFramedPool(String newVal) {
	framedPool = newVal;
    }

    public String getVendorAttr1() {
	return vendorAttr1;
    }

    public void setVendorAttr1(String newVal) {
	vendorAttr1 = newVal;
    }

    public String getVendorAttr31() {
	return vendorAttr31;
    }

    public void setVendorAttr31(String newVal) {
	vendorAttr31 = newVal;
    }

    public boolean isReject() {
	return reject;
    }

    public void setReject(boolean newVal) {
	reject = newVal;
    }

    public String getDomainName() {
	return domainName;
    }

    public void setDomainName(String newVal) {
	domainName = newVal;
    }

    public int getLeaseTime() {
	return leaseTime;
    }

    public void setLeaseTime(int newVal) {
	leaseTime = newVal;
    }

    public String getServerName() {
	return serverName;
    }

    public void setServerName(String newVal) {
	serverName = newVal;
    }

    public String getBootFile() {
	return bootFile;
    }

    public void setBootFile(String newVal) {
	bootFile = newVal;
    }

    public DhcpOptions getDhcpOptions() {
	return dhcpOptions;
    }

    public void setDhcpOptions(DhcpOptions newVal) {
	dhcpOptions = newVal;
    }


    // Parse the options string and contruct the options.
    public void parseDhcpOptions(String opts) {
	try
	{
	    // When parsing throws OptionError, the error is only logged and dhcpOptions keeps whatever
	    // value it had before.
	    dhcpOptions = dhcpManager.parseOptions(opts);

	}
	catch (OptionError e)
	{
	    log.println("Could not create DHCP options: " +
			     opts + " error:" + e);
	}
    }

    /**
     * Called only from the constructor, where it sets the same values the fields would have by
     * default.
     */
    private final void resetFields() {

	// Initialize the fields
	userName = null;
	framedIp = 0;
	classAttr = null;
	framedPool = null;
	vendorAttr1 = null;
	vendorAttr31 = null;
	reject = false;
	domainName = null;
	leaseTime = 0;
	serverName = null;
	bootFile = null;
	dhcpOptions = null;
    }
}
