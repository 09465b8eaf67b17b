/*
 * Wraps a value read from a management interface getter together with its SNMP type name, and
 * converts it on demand to a string, byte array, long or int. In MIBaseEntry, miget wraps getter
 * results in it, and miset reads its type and then its int or string form to pick and call a
 * setter. For the IPADDRESS type, it converts between dotted-decimal text and raw address bytes.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.StringTokenizer;

public class ValueWrapper {
	private Object value;
	private String snmpType;

	/**
	 * An IPADDRESS held as byte[] is turned into dotted decimal; any other value must already be a
	 * byte[] and is decoded with the platform default charset.
	 */
	public String stringValue() {
		if (snmpType.equalsIgnoreCase("IPADDRESS") && value instanceof byte[]) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ((byte[]) value).length; i++) {
				// Masking prints each byte as unsigned, so (byte) -56 shows as 200.
				sb.append(((byte[]) value)[i] & 0xff);
				if (i != ((byte[]) value).length - 1) {
					sb.append(".");
				}
			}
			return sb.toString();
		}
		return new String((byte[]) value);
	}

	public byte[] byteArrayValue() {
		if (snmpType.equalsIgnoreCase("IPADDRESS") && value instanceof String) {
			StringTokenizer token = new StringTokenizer((String) value, ".");
			byte[] result = new byte[token.countTokens()];
			int index = 0;
			while (token.hasMoreTokens()) {
				result[index++] = (byte) ((byte) 0xff & Integer.parseInt(token.nextToken()));
			}
			return result;
		}
		return value.toString().getBytes();
	}

	public long longValue() {
		if (value instanceof Long) {
			return ((Long) value).longValue();
		} else if (value instanceof Integer) {
			return ((Integer) value).longValue();
		} else if (value instanceof String) {
			try {
				return Long.parseLong((String) value);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot map return value " + value.toString()
						+ " to long: " + e);
			}
		} else {
			throw new IllegalArgumentException("Cannot map return value " + value.toString()
					+ " to long");
		}
	}

	public int intValue() {
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		} else if (value instanceof Long) {
			// Narrowing keeps only the low 32 bits of the Long.
			return ((Long) value).intValue();
		} else if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Cannot map return value " + value.toString()
						+ " to integer: " + e);
			}
		} else {
			throw new IllegalArgumentException("Cannot map return value " + value.toString()
					+ " to integer");
		}
	}

	/**
	 * Returns the snmpType.
	 * 
	 * @return String
	 */
	public String getSnmpType() {
		return snmpType;
	}

	/**
	 * Constructor for ValueWrapper.
	 * 
	 * @param value an <code>Object</code> value
	 * @param snmpType a <code>String</code> value
	 */
	public ValueWrapper(Object value, String snmpType) {
		this.value = value;
		this.snmpType = snmpType;
	}

	/**
	 * Constructor for ValueWrapper.
	 * 
	 * @param value an <code>int</code> value
	 * @param snmpType a <code>String</code> value
	 */
	public ValueWrapper(int value, String snmpType) {
		// Boxing lets the converters' instanceof checks find an Integer.
		this(new Integer(value), snmpType);
	}

	/**
	 * Constructor for ValueWrapper.
	 * 
	 * @param value a <code>long</code> value
	 * @param snmpType a <code>String</code> value
	 */
	public ValueWrapper(long value, String snmpType) {
		this(new Long(value), snmpType);
	}

}
