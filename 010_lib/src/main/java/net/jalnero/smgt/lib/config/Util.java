package net.jalnero.smgt.lib.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.naming.Name;

import net.jalnero.smgt.lib.logging.Log;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Static helpers only; the protected constructor stops direct instantiation.
 */
public class Util {

  public static final String DEFAULT_DELIMETER_PR = ",";
  
  private static LogWriter debug = Log.getWriter("ConfigMgr", Log.DEBUG);
  private static LogWriter info = Log.getWriter("ConfigMgr", Log.INFO);
  private static LogWriter err = Log.getWriter("ConfigMgr", Log.ERROR);

  /**
   * Collects all entries of props whose String key starts with key followed
   * by '.', e.g. given foo.a=1  foo.b=2  the result for "foo" is the map
   * {a=1, b=2}. The returned map is keyed by the part after the prefix.
   * Entries with non-String keys are ignored.
   */
  public static Map readMutliValuedProperties(final String key,
                                               final Map props) {
    Map ret = new HashMap();
    char keyDelim = '.';
    StringBuffer delimedKey = new StringBuffer();
    delimedKey.append(key);
    delimedKey.append(keyDelim);
    String delimedKeyStr = delimedKey.toString();

    Set ents = props.entrySet();

    for (Object o : ents) {
      Map.Entry ent = (Map.Entry)o;

      if (ent.getKey() instanceof String) {
        String k = (String)ent.getKey();

        if (k.startsWith(delimedKeyStr)) {
          // Only keys with a dot after the prefix match, so "foo" itself is skipped. Deeper keys
          // keep their rest: "foo.a.b" is stored under "a.b".
          ret.put(k.substring(delimedKeyStr.length()), ent.getValue());
        }
      }
    }

    return ret;
  }


  /**
   * Treats key as a multivalued property and returns its values in a List as
   * entries are specified in incremental order. Note that indicies do not
   * need to be continuous, e.g. you may have foo.0=quick, foo.5=dawg. The
   * delim char '.' is used to demarcate ordinal when stored
   * in the properties instance.
   *
   * Returns null if no values are found for key.
   */
  public static List readMultivaluedProperty(String key,
                                             Properties props) {
    // Integer keys sort numerically, so foo.2 comes before foo.10, which a string sort would
    // reverse.
    SortedMap sortedByIndex = new TreeMap();
    List vals = null;
    char keyDelim = '.';
    StringBuffer delimedKey = new StringBuffer();
    delimedKey.append(key);
    delimedKey.append(keyDelim);
    String delimedKeyStr = delimedKey.toString();

    for(Enumeration en = props.propertyNames(); en.hasMoreElements(); ) {
      String k = (String)en.nextElement();

      if(k.startsWith(delimedKeyStr)) {
        try {
          // Skips the prefix and its dot: "foo.5" gives "5". "foo.-1" parses and sorts first.
          // "foo.1" and "foo.01" share ordinal 1, and whichever is enumerated last wins.
          String ordinalString = k.substring(key.length() + 1);
          Integer ordinal = new Integer(ordinalString);
          Object value = props.getProperty(k);

          sortedByIndex.put(ordinal, value);
        }
        catch (NumberFormatException x) {
          ; // ignore items which are not formatted with an int index
        }
      }
    }

    if(!sortedByIndex.isEmpty()) {
      // Only values are kept; the ordinals and the gaps between them are dropped.
      vals = new ArrayList(sortedByIndex.values());
    }

    return vals;
  }

  /**
   * Collects the entries of props whose name starts with prefix. Each is stored under its name
   * less the first start characters and the last endTrim characters, e.g. prefix "P.x.PA_",
   * start 4 and endTrim 6 turn "P.x.PA_NAME.alias" into "PA_NAME". Returns null if none match.
   */
  public static Properties readSubProperties(String prefix, Properties props,
                                             int start, int endTrim) {
    Properties ret = new Properties();
    for(Enumeration en = props.propertyNames(); en.hasMoreElements(); ) {
      String k = (String)en.nextElement();
      if(k.startsWith(prefix) && k.length() - endTrim >= start) {
        ret.setProperty(k.substring(start, k.length() - endTrim), props.getProperty(k));
      }
    }
    return ret.isEmpty() ? null : ret;
  }

  /**
   * Returns whether or not a particular property is contained in any of the
   * added, modified, or deleted sets of the ConfigEvent. This is a simple
   * method to provide convenience when writing ConfigListener's in case
   * logic depends upon the presence of a property.
   *
   */
  public static boolean hasPropertyChanged(final ConfigEvent ce,
                                             final String prop) {
    boolean propChanged = false;

    // True if the name is in any of the three sets.
    if(ce.getModifiedProps().contains(prop) ||
       ce.getDeletedProps().contains(prop) ||
       ce.getAddedProps().contains(prop)) {
      propChanged = true;
    }

    return propChanged;
  }

  /**
   * Returns a count of modified, deleted, and added props. A value > 0
   * can be used as a fast test as if something DID change, some
   * sort of interrogation is normally required via hasPropertyChanged(...).
   *
   */
  public static int getNumProperties(ConfigEvent ce) {
    // A name in more than one set is counted once per set.
    return (ce.getModifiedProps().size() +  ce.getDeletedProps().size() + ce.getAddedProps().size());
  }

  /**
   * Asks the passed in Properties instance for the specified key. If a value is
   * returned, the value is split into tokens using java.util.StringTokenizer
   * with DEFAULT_DELIMETER_PR as the delimeter. The tokens are added in encountered
   * order to a List and the List is returned. If null is returned for key by
   * props.getProperty(key), or no tokens are found, this method returns null.
   *
   * Cf. readDelimitedProperty(String key, Properties props, String deflt)
   *
   */
  public static List readDelimitedProperty(String key, Properties props) {
    // A missing key gives null through the overload below.
    return readDelimitedProperty(props.getProperty(key), DEFAULT_DELIMETER_PR);
  }


/**
 * Uses propertyValue as the String which is parsed using StringTokenizer
 * with the given delim characters.
 *
 * Returns null if propertyValue is null or contains no tokens.
 *
 * Tokens are trimmed of surrounding whitespace.
 */
  public static List readDelimitedProperty(String propertyValue, String delim) {
    if (propertyValue == null) return null;
    List vals = new ArrayList();
    // Every character in delim is a separator, and empty tokens are skipped: "a,,b" gives [a, b].
    // " , " still gives two tokens, each trimmed to "".
    StringTokenizer tokenizer = new StringTokenizer(propertyValue, delim);

    while (tokenizer.hasMoreTokens()) {
      vals.add(tokenizer.nextToken().trim());
    }

    // Callers get null, never an empty list.
    return vals.isEmpty() ? null : vals;
  }

  /**
   * Behaves as readDelimitedProperty(String, Properties), but if the value
   * returned is null and deflt is not null, a List is created, deflt is added
   * to it, and the List is returned as the result.
   *
   * Tokens are split on DEFAULT_DELIMETER_PR and trimmed with String.trim().
   */
  public static List readDelimitedProperty(String key,
                                             Properties props,
                                             String deflt) {
    List vals = readDelimitedProperty(key, props);
    // deflt is used only when there are no tokens, and it is added as one item without being
    // split.
    if((vals == null) && (deflt != null)) {
      vals = new ArrayList();
      vals.add(deflt);
    }

    return vals;
  }

  /**
   * Lets callers skip building a message when debug output is inactive.
   */
  static final boolean debugOn() { return debug.isActive(); }

  static final void debug(String s) {
    debug.println(s);
  }

  static final void log(String s) {
    info.println(s);
  }

  static final void error(String s) {
    err.println(s);
  }
  /**
   * Given a DN, returns a namespace string built from the values of its
   * components, each prefixed with "/", in the order returned by Name.getAll().
   *
   */
  static String getNamespace(Name dn) throws IllegalArgumentException {
    StringBuffer namespace = new StringBuffer();

    for(Enumeration e = dn.getAll(); e.hasMoreElements(); ) {
      String relativeDN = (String)e.nextElement();
      // With no '=', indexOf is -1 and the whole component is used: "ou=a" gives "a", "b" gives
      // "b". Components "ou=a" and "cn= b " give "/a/b".
      int equals = relativeDN.indexOf('=');
      String n = relativeDN.substring(equals+1).trim();

      // A name with no components gives "".
      if(n.indexOf("=") != -1) {
        throw new IllegalArgumentException(new StringBuffer("Configuration LDAP entry DNs must not contain the '=' character: ").append(dn).toString());
      }
      if(n.indexOf("/") != -1) {
        throw new IllegalArgumentException(new StringBuffer("Configuration LDAP entry DNs must not contain the '/' character: ").append(dn).toString());
      }

      namespace.append("/");
      namespace.append(n);
    }

    return namespace.toString();
  }

  static Properties getProperties(String val) {
    ByteArrayInputStream bais = new ByteArrayInputStream(val.getBytes());
    Properties props = new Properties();

    try {
      props.load(bais);
    }
    catch(IOException e) {
      // The stack trace is printed and whatever was loaded is still returned.
      e.printStackTrace();
    }

    // load already drops leading whitespace from values; trimming also drops trailing whitespace.
    return Util.trimProperties(props);
  }


  /**
   * Ensures that names begin with a single forward-slash, contain no double-slashes
   * and, except for "/" itself, have no trailing slashes.
   */
  public static String normalize(String name) {
    if (name == null)
      throw new IllegalArgumentException("Configuration namespace name is null.");

    int index = 0;
    // now disallow the occurance of //
    while ((index = name.indexOf("//")) != -1)
      name = new StringBuffer().append(name.substring(0, index+1)).append(name.substring(index+2)).toString();
    // "/" is kept as it is; otherwise trailing slashes go, so "a/b/" becomes "a/b".
    if (!name.equals("/"))
      while (name.length() > 0 && name.charAt(name.length()-1) == '/')
        name = name.substring(0, name.length()-1);
    // always start with a leading slash
    if (! name.startsWith("/"))
      name = new StringBuffer("/").append(name).toString();

    return name;
  }

  static Properties trimProperties(Properties p) {
    for(Enumeration e = p.propertyNames(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      // setProperty stores on p itself, so values that came from defaults become p's own trimmed
      // entries.
      p.setProperty(key, p.getProperty(key).trim());
    }

    return p;
  }

  protected Util() { } // can't instantiate
}
