/*
 * Parses a version string into major, minor, service major and service minor numbers plus a
 * release flag, and orders versions by those parts. The constructor finds the first match of
 * VERSION_PATTERN, splits it on letters and fills the final fields. compareTo and toString read
 * only those fields.
 */
package net.jalnero.smgt.sae.router.junos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JunosVersion {

	static final Pattern VERSION_PATTERN =
			Pattern.compile("\\d+(\\.\\d+)*([a-z]\\d+(\\.\\d+)*)*", Pattern.CASE_INSENSITIVE);
	


	final int	major;
	final int	minor;
	final int	serviceMajor;
	final int	serviceMinor;
	final boolean releaseBuild;
		
	private final int
	parseMajor(String number) {
		String a[] = number.split("\\.");
		return Integer.parseInt(a[0]);
	}
	
	private final int
	parseMinor(String number) {
		int ret = 0;
		String a[] = number.split("\\.");
		if (a.length > 1)
			ret = Integer.parseInt(a[1]);
		
		return ret;
	}
		
	public int getMajor() { return major; }
	public int getMinor() { return minor; }
	public int getServiceMajor() { return serviceMajor; }
	public int getServiceMinor() { return serviceMinor; }


	public String
	toString() {
		StringBuffer b = new StringBuffer();
		b.append(major);
		b.append('.');
		b.append(minor);
		b.append((releaseBuild ? "R" : "B"));
		b.append(serviceMajor);
		b.append('.');
		b.append(serviceMinor);

		return b.toString();
	}
	

	public int compareToVersion(String v) throws VersionException {
		
		return compareTo(new JunosVersion(v));
	}
	
	public int compareTo(JunosVersion v) {
		
		if (major != v.major)
			return major - v.major;
		
		if (minor != v.minor)
			return minor - v.minor;
		
		// At equal major and minor, a release build sorts above any non-release build, before the
		// service numbers are compared.
		if (releaseBuild != v.releaseBuild)
			return (releaseBuild ? 1 : -1);
		
		if (serviceMajor != v.serviceMajor)
			return serviceMajor - v.serviceMajor;
		
		return serviceMinor - v.serviceMinor;		
	}

	/**
	 * convert from JUNOS version string into specific components.
	 * 
	 * @param v	JUNOS software version string
	 * @throws net.jalnero.smgt.sae.router.junos.JunosVersion.VersionException
	 */
	public JunosVersion(String v)
			throws VersionException {

		if (v == null)
			throw new VersionException("null version");

		Matcher m = VERSION_PATTERN.matcher(v);
		
		if (!m.find())
			throw new VersionException("Failed to parse JUNOS version:" + v);

		String number = m.group().toLowerCase();

		// For 8.0R1.2 the match is lowercased to 8.0r1.2 and split into [8.0, 1.2], giving 8, 0,
		// 1, 2 and releaseBuild true. For 7.4.1 there is one part, so major is 7, minor is 4, both
		// service numbers are 0 and the third number is dropped.
		String a[] = number.split("[a-z]");
	
		major = parseMajor(a[0]);
		minor = parseMinor(a[0]);
		
		if (a.length > 1) {
			// istances r1.2, b2.3
			serviceMajor = parseMajor(a[1]);
			serviceMinor = parseMinor(a[1]);
		} else {
			// instances 8.0, 7.4.1
			serviceMajor = 0;
			serviceMinor = 0;
		}

		// Any r in the matched text marks a release build; other letters such as b leave the flag
		// false.
		int i = number.indexOf("r");
		boolean r = false;
		if (i >= 0)
            r = true;

		releaseBuild = r;
	}
	
	class VersionException extends Exception {
		public VersionException(String msg) {
			super(msg);
		}
	}
}
