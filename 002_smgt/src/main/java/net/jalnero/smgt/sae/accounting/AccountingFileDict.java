package net.jalnero.smgt.sae.accounting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.sspPlugin.PluginAttribute;

/**
 * This class provides supporting routines to create a header for the 
 * accounting log file and extract accounting information from
 * user objects.
 *
 */
public class AccountingFileDict {

  private static LogWriter debugLog = LogWriter.getLogWriter("AccountingFileDict", (byte) 10);
  private static LogWriter infoLog = LogWriter.getLogWriter("AccountingFileDict", (byte) 20);
  private static LogWriter errorLog = LogWriter.getLogWriter("AccountingFileDict", (byte) 50);
  /**
   * Separator for the accounting log file.
   */
  public static final String SEPERATOR = ",";

  /**
   * Maps a PluginAttribute field name to the name of its accessor method; STATUS and NAS_ID map to
   * themselves.
   */
  private static Map accessorMap = new HashMap();
  
  
  /**
   * Map the user attribute key to its corresponding accessor.
   * First, get a list of fields from the class PluginAttribute; then the
   * fields are checked one by one, the field name broken at each "_".
   * The first token is dropped, the remaining tokens are capitalized and
   * appended to "get", and the result is added to the accessorMap.
   */
  static {
    // Iterate over PluginAttribute; build the accessor from field name
    Field [] f = PluginAttribute.class.getFields();
    // Example: a field PA_USER_NAME gives getUserName. A field with a single token gives just
    // "get".
    for (int i = 0; i<f.length; i++) {
      try {
        String fieldName = f[i].getName();
        // Names starting with "_" get no entry.
        if (fieldName.startsWith("_")) continue;  
        StringTokenizer st = new StringTokenizer(fieldName, "_");
        if (st.hasMoreTokens()) {
          // The first token is not part of the accessor name
          st.nextToken();
          StringBuffer fullToken = new StringBuffer();
          while (st.hasMoreTokens()) {
            String aToken = st.nextToken();
            fullToken.append(aToken.substring(0,1).toUpperCase()).append(aToken.substring(1).toLowerCase());
          }
          accessorMap.put(fieldName, new StringBuffer("get").append(fullToken.toString()).toString());
        }
      }
      catch (Throwable t) {
        // Something went wrong, this field is skipped.
      }
      // These entries are written inside the loop, so they exist only when PluginAttribute has a
      // public field, and they replace any derived entry of the same name.
      accessorMap.put("STATUS", "STATUS");
      accessorMap.put("NAS_ID", "NAS_ID");
      accessorMap.put("PA_SSP_HOST","getHostName");
    }
  }

  
  /**
   * Return the header of an accounting record file. 
   * 
   * @param accessorList String of accessors as keys for the properties.
   * @param props Properties object containing headers as fields.
   * @return String containing all headers, separated by the separator.
   */
  static public String getHeader(List accessorList, Properties props) {
    Iterator it = accessorList.iterator();
    StringBuffer sb = new StringBuffer();
    while (it.hasNext()) {
      // A key missing from props appends the text "null".
      sb.append(props.getProperty((String)it.next()));
      sb.append(AccountingFileDict.SEPERATOR);
    }
    // Drops the trailing separator; an empty list leaves nothing to drop, and this throws
    // StringIndexOutOfBoundsException.
    sb.deleteCharAt(sb.length()-1);
    return sb.toString();
  }

  /**
   * Return mapped accessor using fieldList and accessorMap. 
   * Unknown fields are removed from fieldList.
   * 
   * @param fieldList List of accounting record field names. 
   * @param prop Properties object containing header name & accessor pairs.
   * @return List containing all accessors.
   */
  static public List getAccessor(List fieldList, Properties prop) {
    // Unknown fields are removed from the caller's list in place, so fieldList and the returned
    // list stay index-aligned.
    Iterator it = fieldList.iterator();
    List accessorList = new ArrayList();
    while (it.hasNext()) {
      String field = (String)it.next();
      String accessor = (String)accessorMap.get(field); 
      if (accessor == null) {
        errorLog.println("The accounting field [" + field + "] configured for SSP is unknown or header name is not defined.");
        it.remove();
        continue;
      }
      accessorList.add(accessor);
    }
    return accessorList;
  }

  /**
   * Return the properties whose keys start with the prefix, with the
   * prefix stripped from the keys.
   */
  static public Properties getPropertiesByPrefix(Properties props, String prefix) {
    // Example: prefix "acct." with key "acct.x" gives key "x". A non-String key throws
    // ClassCastException.
    Properties pageProps = new Properties();   
    Iterator it = props.keySet().iterator();
    while (it.hasNext()) {
      String key = (String)it.next();
      if (key.startsWith(prefix)) {
        Object propValue = props.get(key);
        pageProps.put(key.substring(prefix.length()), propValue);
      }
    }          
    return pageProps;
  }
}
