/*
 * Map of attribute names to values that converts to and from sets of "key=value" strings.
 */
package net.jalnero.smgt.sae.session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

// handle attributes as list of "key=value" strings
public class AttributeMap
    extends HashMap {
  /**
   * A null value is written as the text "null", so the entry a→null becomes "a=null".
   */
  Set toStringSet() {
    Set attrsetvalue = new HashSet();
    Set s = entrySet();
    Iterator it = s.iterator();
    while (it.hasNext()) {
      Map.Entry me = (Map.Entry) it.next();
      StringBuffer sb = new StringBuffer();
      sb.append(me.getKey());
      sb.append('=');
      sb.append(me.getValue());
      attrsetvalue.add(sb.toString());
    }
    return attrsetvalue;
  }

  boolean addKeyValue(Object obj) {
    boolean replaced = false;
    String s = (String) obj;
    // Limit 2 splits only at the first '=': "a = b=c" gives key "a" and value "b=c", and "flag"
    // with no '=' maps to null.
    String parts[] = s.split("=", 2);
    if (parts.length == 0) {
      return false;
    }
    String att = parts[0].trim();
    String val = null;
    if (parts.length > 1) {
      val = parts[1].trim();
    }
    Object o = put(att, val);
    // True only when the key already held a non-null value; replacing a null value returns false.
    if (o != null) {
      replaced = true;
    }
    return replaced;
  }

  public AttributeMap() {}

  public AttributeMap(int initialCapacity) {
    super(initialCapacity);
  }

  public AttributeMap(Map m) {
    super(m);
  }

  public AttributeMap(Set attset) {
    Iterator it = attset.iterator();
    while (it.hasNext()) {
      addKeyValue(it.next());
    }
  }
}
