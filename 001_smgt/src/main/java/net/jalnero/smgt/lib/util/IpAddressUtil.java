package net.jalnero.smgt.lib.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Utility functions for converting IP-Addresses from String to Integer and back
 */
public class IpAddressUtil {

  private static LogWriter err = LogWriter.getLogWriter(
    "Util", (byte) 50);
  private static LogWriter debug = LogWriter.getLogWriter(
    "Util", (byte) 10);

  public final static char[] hexArray = {'0', '1', '2', '3', '4', '5', '6',
                                         '7', '8', '9', 'A', 'B', 'C', 'D',
                                         'E', 'F'};


  /**
   * Used as a "null" IP address for situations where a null value is not
   * allowed.
   */
  public static final InetAddress UNKNOWN_INET_ADDRESS;
  static{
	  byte[] priv_inet_addr=new byte[4];
	  try {
		UNKNOWN_INET_ADDRESS = InetAddress.getByAddress(priv_inet_addr);;
	} catch (UnknownHostException e) {
		throw new AssertionError("Cannot instantiate UNKNOWN_INET_ADDRESS: "+e);
	}
	  
  }
  
  public static String byteArrayToString(byte[] bytes) {
    StringBuffer buffer = new StringBuffer("0x");
    for (int j = 0; j < bytes.length; j++) {
      buffer.append(hexArray[(bytes[j] & 0xF0) >> 4]);
      buffer.append(hexArray[bytes[j] & 0x0F]);
    }
    return buffer.toString();
  }


  /**
   * Returns the userID from an account or username - for example, 'bob' from
   * 'bob@example.com'.  If there is no ID in the ID string, for example,
   * 'bob' instead of 'bob@example.com', then the userID is just the
   * user account - 'bob'.
   *
   * @param accountName the user's account or username.  If there is an '@' in
   * 		the string, it is split out, using the first part as the userID and
   * 		the later part as a domain.  Therefore, for 'bob' the userID would
   * 		be 'bob', and for 'bob@example.com', the userID would be 'bob' and
   * 		the domain would be 'example.com'.
   */
  public static String getUserID(String accountName) {
    int i = accountName.indexOf("@");
    return (i == -1) ? accountName : accountName.substring(0, i);
  }


  /**
   * Return the IP address as a String.
   */
  public static String getString(Integer IPAddr) {
    return IpAddressUtil.intIpToStringIp(IPAddr);
  }


  /**
   * Return the IP address as a String.
   */
  public static String getString(int IPAddr) {
    return IpAddressUtil.intIpToStringIp(IPAddr);
  }


  /**
   * Internal method to convert the IP address as an int to a String.
   */
  private static final String intIpToStringIp(int IPAddr) {
    StringBuffer rval = new StringBuffer(15);
    rval.append(Integer.toString(IPAddr >>> 24 & 255));
    rval.append('.');
    rval.append(Integer.toString(IPAddr >>> 16 & 255));
    rval.append('.');
    rval.append(Integer.toString(IPAddr >>> 8 & 255));
    rval.append('.');
    rval.append(Integer.toString(IPAddr & 255));
    return rval.toString();
  }


  /**
   * Returns an <code>Integer</code> representing an IP address.
   */
  public static Integer getInteger(String address) {
    return new Integer(IpAddressUtil.stringToInt(address));
  }


  /**
   * Returns an <code>int</code> representing an IP address.
   */
  public static int getInt(String address) {
    return IpAddressUtil.stringToInt(address);
  }


  /**
   * Returns an <code>int</code> representing an IP address.
   *
   * @param bytes a byte array of length 4
   */
  public static int getInt(byte[] bytes) {
    if (bytes.length != 4) {
      throw new NumberFormatException("Malformed IP address");
    }

    int address = bytes[0] & 0xFF;
    for (int i = 1; i < 4; i++) {
      address = (address << 8) + (bytes[i] & 0xFF);
    }

    return address;
  }


  /**
   * Returns an <code>Integer</code> representing an IP address.
   *
   * @param bytes a byte array of length 4
   */
  public static Integer getInteger(byte[] bytes) {
    return new Integer(IpAddressUtil.getInt(bytes));
  }


  /**
   * Returns a long representing an IP address.
   */
  public static long getLong(String address) {
    return (long)(IpAddressUtil.stringToInt(address)) & 0xFFFFFFFFL;
  }


  /**
   * returns a InetAddress representing an IP address 
   * 
   * @param address the IP address
   */
  public static InetAddress getInetAddress(int address){
	  
	byte[] bytes = new byte[4];

    for(int i=0; i<4; i++)
    {
    	bytes[3-i] = (byte) (address & 0xFF);
    	address = address >>> 8;
    }
    return getInetAddress(bytes); 
  }
	  

  private static final InetAddress UNKNOWN_INET_ADDRESS_IPv6;
  static	
  {
	  byte[] priv_inet_addr=new byte[16];
	  try {
		  UNKNOWN_INET_ADDRESS_IPv6 = InetAddress.getByAddress(priv_inet_addr);		
	  }
	  catch (UnknownHostException ex) {
			throw new AssertionError("Cannot instantiate UNKNOWN_INET_ADDRESS_IPv6: "+ex);
	  }
  }
  
  
  
  public static InetAddress getInetAddress(byte[] array) {
	  try{
		  InetAddress addrIpv6;
		  addrIpv6 =  InetAddress.getByAddress(array);
		  if(UNKNOWN_INET_ADDRESS_IPv6.equals(addrIpv6))
				 return UNKNOWN_INET_ADDRESS;
		  else	return addrIpv6;
	  	}
 	  catch (java.net.UnknownHostException e){}
	  return UNKNOWN_INET_ADDRESS;
  }

  /**
   * returns a InetAddress representing an IP address 
   * @param address the IP address
   */ 
  public static InetAddress getInetAddress(String address) {
	  try{
		  InetAddress addrIpv6;
		  addrIpv6 =  InetAddress.getByName(address);
		  if(UNKNOWN_INET_ADDRESS_IPv6.equals(addrIpv6))
				 return UNKNOWN_INET_ADDRESS;
		  else	return addrIpv6;
	  	}
 	  catch (java.net.UnknownHostException e){}
	  return UNKNOWN_INET_ADDRESS;
  }



  /**
   * Get the address out as an int.
   */
  private static final int stringToInt(String address) {
    StringTokenizer st = new StringTokenizer(address, ".", true);
    if (st.countTokens() != 7) {
      throw new NumberFormatException("Malformed IP address: " + address);
    }

    int addr1 = Integer.parseInt(st.nextToken());
    st.nextToken();
    int addr2 = Integer.parseInt(st.nextToken());
    st.nextToken();
    int addr3 = Integer.parseInt(st.nextToken());
    st.nextToken();
    int addr4 = Integer.parseInt(st.nextToken());

    if (addr1 < 0 || addr1 > 255
      || addr2 < 0 || addr2 > 255
      || addr3 < 0 || addr3 > 255
      || addr4 < 0 || addr4 > 255) 
	{  
      throw new NumberFormatException("Malformed IP address: " + address);
    }
    
    return (addr1 << 24)
      | (addr2 << 16)
      | (addr3 << 8)
      | addr4;
  }


  /**
   * toggle the values of a wildcard mask given in dotted decimal
   */
  public static String toggleMaskWildCard(String address) {
    StringTokenizer st = new StringTokenizer(address, ".", false);
    if (st.countTokens() != 4) {
      throw new NumberFormatException("Malformed IP address: " + address);
    }

    int addr1 = Integer.parseInt(st.nextToken());
    int addr2 = Integer.parseInt(st.nextToken());
    int addr3 = Integer.parseInt(st.nextToken());
    int addr4 = Integer.parseInt(st.nextToken());

    /**
     * Check for valid ip address digits.
     */
    if (addr1 < 0 || addr1 > 255
      || addr2 < 0 || addr2 > 255
      || addr3 < 0 || addr3 > 255
      || addr4 < 0 || addr4 > 255) {
      throw new NumberFormatException("Malformed IP address: " + address);
    }

    /**
     * Toggle values.
     */
    StringBuffer res = new StringBuffer();
    res.append(255-addr1).append(".").append(255-addr2).append(".").append(255-addr3).append(".").append(255-addr4);
    return res.toString();
  }


  /**
   * Construct a String representing a netmask.
   *
   * @param maskLen
   * 		of the prefix, an <code>int</code> between 0 and 32 inclusive
   *
   * @return
   * 		the string representation of the network mask, null if a bad prefix length is given
   */
  public static String prefixLengthIntToMaskString(int maskLen) {
    if (maskLen < 0 || maskLen > 32) {
      return null;
    }

    if (maskLen == 0) {
      return "0.0.0.0";
    }

    int mask = 0xffffffff << (32 - maskLen);

    StringBuffer b = new StringBuffer();
    b.append((mask >> 24) & 0xff).append(".");
    b.append((mask >> 16) & 0xff).append(".");
    b.append((mask >> 8) & 0xff).append(".");
    b.append(mask & 0xff);
    return b.toString();
  }


  /**
   * Return the length of the prefix in a netwmask.
   *
   * @param mask
   * 		the IP address string to convert
   *
   * @return
   * 		the length of the prefix, as an <code>int</code>, or -1 if not a valid mask
   */
  public static int maskStringToPrefixLength(String mask) {
    try {
      return IpAddressUtil.maskIntToPrefixLength(IpAddressUtil.stringToInt(mask));
    } catch (NumberFormatException nfE) {
      return -1;
    }
  }


  /**
   * Return the length of the prefix in a netwmask.
   *
   * @param mask
   * 		the IP address, as an <code>int</code>, to convert
   *
   * @return
   * 		the length of the prefix, as an <code>int</code>.  note for illegal masks, the return value is meaningless.
   */
  public static int maskIntToPrefixLength(int mask) {
    int prefix = 0;
    while (mask != 0) {
      mask = mask << 1;
      ++prefix;
    }

    return prefix;
  }


  /**
   * Check whether a string is a valid netmask value.
   *
   * Contiguous ones followed by contiguous zeros indicate a valid mask
   *
   * @param _value
   * 		a String containing the value of the netmask in dotted address form
   *
   * @return
   * 		true if the netmask is valid, false if it is not
   */
  public static boolean isValidMask(String _value) {
    try {
      int mask = IpAddressUtil.getInt(_value);
      // Contiguous Ones/Zeros
      // Step 1: Invert Mask
      if (mask != 0) {
        mask = mask ^ 0xFFFFFFFF;
        while ((mask & 0x01) != 0) {
          mask = mask >> 1;
        }
      }

      return (mask == 0);
    } catch (Exception e) {
      return false;
    }
  }



}
