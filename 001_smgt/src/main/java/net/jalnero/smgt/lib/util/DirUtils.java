/*
 * Prepares directory connection settings held in Hashtables and Properties. A whitespace-separated
 * server list becomes a primary provider URL plus a semicolon-joined list of backup URLs, with a
 * default port added wherever a host has none. Property values ending in the "<base>" marker have
 * that marker replaced by a base DN, taken from the Directory.baseDN property or defaulting to
 * "o=UMC". Values prefixed with "{BASE64}" are decoded, and the normalizeProperties overloads
 * combine both rewrites in place.
 */
package net.jalnero.smgt.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;

public class DirUtils
{
   private static final String BACKUP_PROVIDER_URLS = "net.jalnero.smgt.des.backup_provider_urls";

   private static final String EXPAND = "<base>";

   private static final String COMMON_BASE_DN = "Directory.baseDN";

   private static final String DEFAULT_COMMON_BASE_DN = "o=UMC";

   public static void appendLDAPServerProperties(String serverList,
                                                 String protocol,
                                                 String defaultPort,
                                                 Hashtable props)
   throws IllegalArgumentException
   {
     try {
        StringTokenizer tk = new StringTokenizer(serverList);
        // An empty or blank list makes nextToken throw, which the catch below turns into
        // IllegalArgumentException.
        String url = tk.nextToken();
        if (url.indexOf(":") < 0)
        {
          props.put(Context.PROVIDER_URL, 
                    protocol + "://" + url + ":" + defaultPort);
        }
        else
        {
          props.put(Context.PROVIDER_URL, 
                    protocol + "://" + url);
        }
  
        // next, put the backup ones
        StringBuffer bf = new StringBuffer ();
        while (tk.hasMoreTokens())
        {
          String backup_url = tk.nextToken();
          bf.append(protocol + "://" + backup_url);
          if (backup_url.indexOf(':') < 0)
            bf.append(":" + defaultPort);
          bf.append(";");
        }
  
        if (bf.length() > 0)
        {
          // Drops the trailing ";" added after the last backup.
          String mybackups = bf.substring(0, bf.length() - 1);
  
          props.put(BACKUP_PROVIDER_URLS, mybackups);
        }
     }
     catch(Exception e){
        throw new IllegalArgumentException("Invalid hostname provided.");   
     }
   }

    public static String translateDn(String attrValue, 
                                     String base)
    {
        if(attrValue != null) 
        {
            int pos = attrValue.indexOf(EXPAND);
            if (pos > -1)
            {
                // Everything from the first "<base>" onward is replaced, so "ou=x,<base>" with
                // base "o=UMC" becomes "ou=x,o=UMC".
                attrValue = attrValue.substring(0, pos) + base;
            }
        }
        
        return attrValue;
    }
    
    public static String getCommonDN(Properties props)
    {
         String ret = props.getProperty(COMMON_BASE_DN, DEFAULT_COMMON_BASE_DN);
        // The default in getProperty covers a missing key; this also covers a key present with an
        // empty value.
        if (ret == null || ret.length() == 0) 
            ret = DEFAULT_COMMON_BASE_DN;             
        return ret;
    }

    public static String decodeBase64(String encodedAttrValue)
    {
        if(encodedAttrValue.startsWith("{BASE64}"))
        {
            // The prefix "{BASE64}" is 8 characters; the bytes after it are decoded and turned
            // into a String with the platform default charset.
            if(encodedAttrValue.length() > 8) {
                return new String( Base64.decode(encodedAttrValue.substring(8)) );
            }
            else {
                return "";
            }
        }
        else {
            return encodedAttrValue;
        }
    }
    
    public static void normalizeProperties(Properties props)
    {
        normalizeProperties(props, true);
    }
    public static void normalizeProperties(Properties props, 
                                           boolean decodeBase64)
    {
        String base = getCommonDN(props);
        normalizeProperties(props, base, decodeBase64);
    }
    
    public static void normalizeProperties(Properties props,
                                           String base)
    {
        normalizeProperties(props, base, true);
    }
    public static void normalizeProperties(Properties props,
                                           String base,
                                           boolean decodeBase64)
    {
        for(Enumeration names=props.propertyNames(); names.hasMoreElements();)
        {
            String name = (String)names.nextElement();
            String value = props.getProperty(name);
            // trim() lets trailing whitespace follow the marker; translateDn then drops that
            // whitespace along with the marker.
            if(value.trim().endsWith(EXPAND))
            {
                value = translateDn(value, base);
                props.setProperty(name, value);
            }
            
            // Tests the possibly rewritten value, so a value can be both translated and decoded.
            // setProperty writes into props itself, so a rewritten value inherited from defaults
            // becomes a direct entry.
            if(decodeBase64 && value.startsWith("{BASE64}"))
            {
                props.setProperty(name, decodeBase64(value));
            }
        }
    }
}
