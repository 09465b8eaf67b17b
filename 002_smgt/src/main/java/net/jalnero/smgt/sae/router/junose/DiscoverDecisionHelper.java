/*
 * Collects the fields of a DISCOVER decision through setters and turns them into a
 * DiscoverDecisionBlock. buildDecisionBlock copies the plain fields, replacing null strings with
 * empty ones. It packs the RADIUS fields that are set into a RadiusPacket, keeps only its
 * attribute bytes, and attaches the encoded DHCP options. Options come from setDhcpOptions or from
 * loadDhcpOptions. loadDhcpOptions parses a string through a DhcpManager that all instances share
 * and that the first constructor call fetches.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.OptionError;
import net.jalnero.smgt.sae.portal.DhcpOptions;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.xdr.DiscoverDecisionBlock;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Holds the data of a DISCOVER decision and builds its XDR decision block,
 * made of RADIUS session attributes and DHCP options.
 */
class DiscoverDecisionHelper
{
	/**
	 * Shared by all instances and fetched once, by the first constructor that finds it null.
	 * Because loadDhcpOptions is an instance method, a constructor has always run before it is
	 * used.
	 */
	private static DhcpManager dhcpManager;

	private static LogWriter log = LogWriter.getLogWriter(
		"DiscoverDecisionHelper", (byte) 50);

	/**
	 * Stands in for dhcpOptions when none are set, so the block's dhcpOptions field is never null.
	 */
	private static byte[] emptyBytes = new byte[0];

	private String userName;

	/**
	 * Zero means unset: buildDecisionBlock adds no Framed-IP-Address attribute for 0.
	 */
	private int framedIpAddress;

	private String classAttribute;

	private String framedPool;

	private String vendorSessionData;

	private String vendorPolicyId;

	private boolean accept;

	private String domainName;

	private int leaseTime;

	private String serverName;

	private String bootFile;

	private DhcpOptions dhcpOptions;

	/**
	 * Builds a new PolicyRuleId on each call, so a caller can change the returned object without
	 * affecting later calls.
	 */
	PolicyRuleId getPolicyRuleId()
	{
		PolicyRuleId pr = new PolicyRuleId();
		pr.name = "DhcpAuthInfo";
		pr.object = 31;
		return pr;
	}

	XDRObject buildDecisionBlock()
	{
		DiscoverDecisionBlock ddb = new DiscoverDecisionBlock();
		ddb.accept = this.accept;
		// Null domain name, server name and boot file become "", so the block never carries null
		// strings.
		ddb.domainName = this.domainName == null ? "" : this.domainName;
		ddb.leaseTime = this.leaseTime;
		ddb.serverName = this.serverName == null ? "" : this.serverName;
		ddb.bootFile = this.bootFile == null ? "" : this.bootFile;

		// RADIUS attributes: 1 User-Name, 8 Framed-IP-Address, 25 Class,
		// 88 Framed-Pool, then vendor 4874 attributes 1 and 31
		RadiusPacket rp = new RadiusPacket();
		// Each attribute is added only when its field is set, in the fixed order listed above. A
		// helper with nothing set yields a zero-length attribute array.
		if (userName != null)
			rp.addStringAttribute(this.userName, (byte)1);
		if (framedIpAddress != 0)
			rp.addIntAttribute(this.framedIpAddress, (byte)8);
		if (classAttribute != null)
			rp.addStringAttribute(this.classAttribute, (byte)25);
		if (framedPool != null)
			rp.addStringAttribute(this.framedPool, (byte)88);
		if (vendorSessionData != null)
			rp.addVendorAttribute(this.vendorSessionData, 4874, (byte)1);
		if (vendorPolicyId != null)
			rp.addVendorAttribute(this.vendorPolicyId, 4874, (byte)31);

		// strip the 20-byte packet header, keeping only the attributes
		byte[] attrs = new byte[rp.getLength() - 20];
		// Copies from offset 20 to the end. For example, if getLength returns 35, attrs holds the
		// 15 bytes from positions 20 to 34.
		System.arraycopy(rp.getBytes(), 20, attrs, 0, attrs.length);
		ddb.radiusSessionAttributes = attrs;
		// The options are encoded by their own getBytes when present.
		ddb.dhcpOptions = this.dhcpOptions == null
			        ? emptyBytes 
			                : this.dhcpOptions.getBytes();

		return ddb;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public int getFramedIpAddress()
	{
		return framedIpAddress;
	}

	public void setFramedIpAddress(int framedIpAddress)
	{
		this.framedIpAddress = framedIpAddress;
	}

	public String getClassAttribute()
	{
		return classAttribute;
	}

	public void setClassAttribute(String classAttribute)
	{
		this.classAttribute = classAttribute;
	}

	public String getFramedPool()
	{
		return framedPool;
	}

	public void setFramedPool(String framedPool)
	{
		this.framedPool = framedPool;
	}

	public String getVendorSessionData()
	{
		return vendorSessionData;
	}

	public void setVendorSessionData(String vendorSessionData)
	{
		this.vendorSessionData = vendorSessionData;
	}
	
	public String getVendorPolicyId()
	{
		return vendorPolicyId;
	}
	
	public void setVendorPolicyId(String vendorPolicyId)
	{
		this.vendorPolicyId = vendorPolicyId;
	}

	public boolean isAccept()
	{
		return accept;
	}

	public void setAccept(boolean accept)
	{
		this.accept = accept;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public int getLeaseTime()
	{
		return leaseTime;
	}

	public void setLeaseTime(int leaseTime)
	{
		this.leaseTime = leaseTime;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getBootFile()
	{
		return bootFile;
	}

	public void setBootFile(String bootFile)
	{
		this.bootFile = bootFile;
	}

	public DhcpOptions getDhcpOptions()
	{
		return dhcpOptions;
	}

	public void setDhcpOptions(DhcpOptions dhcpOptions)
	{
		this.dhcpOptions = dhcpOptions;
	}

	public void loadDhcpOptions(String optionString)
	{
		try
		{
			// On success, this replaces any earlier options. On OptionError the error is only
			// logged and the field keeps its previous value. On a fresh helper that value is null,
			// so the block gets empty options.
			this.dhcpOptions = dhcpManager.parseOptions(optionString);
		} catch (OptionError oe)
		{
			log.println("Could not create DHCP options: "
					+ optionString + " error:" + oe);
		}
	}

	/**
	 * Gives every field its unset value: null, 0 or false. The constructor calls it.
	 */
	private final void resetFields()
	{
		this.userName = null;
		this.framedIpAddress = 0;
		this.classAttribute = null;
		this.framedPool = null;
		this.vendorSessionData = null;
		this.vendorPolicyId = null;
		this.accept = false;
		this.domainName = null;
		this.leaseTime = 0;
		this.serverName = null;
		this.bootFile = null;
		this.dhcpOptions = null;
	}

	DiscoverDecisionHelper()
	{
		this.resetFields();

		// Lazy fetch of the shared manager, done only when no earlier instance has set it.
		if (dhcpManager == null)
			dhcpManager = DhcpManager.getInstance();
	}
}
