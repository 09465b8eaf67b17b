/*
 * Holds a major and minor version as two 16-bit fields, major first on the wire, and orders,
 * compares and renders them as major.minor.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Version-Info: the major and minor PCMM version a CMTS supports, ordered major first. */
public class VersionInfo extends PCMMContent implements Comparable
{
	public static final PcmmKey KEY = new PcmmKey((byte) 16);

	private short major;
	private short minor;

	public VersionInfo()
	{
		super(16, 1);
	}

	public VersionInfo(short major, short minor)
	{
		this();
		this.major = major;
		this.minor = minor;
	}

	public short getMajor()
	{
		return major;
	}

	public short getMinor()
	{
		return minor;
	}

	public String getVersion()
	{
		return major + "." + minor;
	}

	public int compareTo(Object o)
	{
		VersionInfo other = (VersionInfo) o;
		// Subtracting two shorts cannot overflow an int; 4.5 against 5.0 gives 4 - 5 = -1, and 5.2
		// against 5.0 gives 2.
		return major != other.major ? major - other.major : minor - other.minor;
	}

	public void read(ByteBuffer bb, int length)
	{
		major = bb.getShort();
		minor = bb.getShort();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putShort(major).putShort(minor);
	}

	public boolean equals(Object o)
	{
		// Equality goes through compareTo, so it holds exactly when major and minor both match.
		return o instanceof VersionInfo && compareTo(o) == 0;
	}

	public int hashCode()
	{
		return (major << 16) | minor;
	}

	public String toString()
	{
		return "VersionInfo(" + getVersion() + ")";
	}
}
