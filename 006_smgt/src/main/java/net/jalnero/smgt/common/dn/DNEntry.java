/*
 * Represents one class/instance pair of a DN, with the class resolved to an ObjectClassEnum and
 * the instance id kept as text. Constructors set the class first and then the id, either from
 * separate values or from a "class/id" string through setEntry. The class string is looked up by
 * label or by value before it is stored, and a failed lookup throws. Equality, ordering and both
 * text forms are built from the class and the id.
 */
package net.jalnero.smgt.common.dn;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;

import net.jalnero.smgt.common.jenum.ObjectClassEnum;

public class DNEntry implements Serializable {
  public static final String DN_ENTRY_SEP = "/";

  private ObjectClassEnum entryClass;
  protected String entryInstanceId;

  /**
   * A string that starts with a letter is looked up as a user label; anything else, such as a
   * numeric id, is looked up by value. If either lookup returns null,
   * setEntryClass(ObjectClassEnum, String) throws and reports the original text.
   */
  protected void setEntryClass(String entryClassValue) throws Exception {
    if (entryClassValue == null) {
      throw new Exception("Null MO class string");
    }

    if (Character.isLetter(entryClassValue.charAt(0))) {
      ObjectClassEnum entryClass = (ObjectClassEnum)
          ObjectClassEnum.MetaInfo.getByUserLabel(entryClassValue);
      setEntryClass(entryClass, entryClassValue);
    }
    else {
      ObjectClassEnum entryClass = (ObjectClassEnum)
          ObjectClassEnum.MetaInfo.getByValue(entryClassValue);
      setEntryClass(entryClass, entryClassValue);
    }
  }

  /**
   * Stores the text unchanged and refuses only null, so ids need not be numeric.
   */
  protected void setEntryInstanceId(String objectClassInstanceIdStr) throws Exception {
    if (objectClassInstanceIdStr == null) {
      throw new Exception("Null MO instance id string");
    }

    try {
      entryInstanceId = objectClassInstanceIdStr;
    } catch (NumberFormatException ex) {
      throw new Exception("Invalid MO instance id " + objectClassInstanceIdStr);
    }

  }

  protected void setEntryClass(ObjectClassEnum entryClass,
                               String entryClassValue) throws Exception {
    if (entryClass == null) {
      throw new Exception("Invalid MO class: " + entryClassValue);
    }

    this.entryClass = entryClass;
  }

  /**
   * For "X/5" the first token is the class and the second is the id. Tokens after the id are
   * ignored, and a lone "X" fails in the second nextElement, which becomes an invalid-entry
   * Exception.
   */
  protected void setEntry(String fdnEntryStr) throws Exception {
    if (fdnEntryStr == null || fdnEntryStr.trim().length() <= 0 || fdnEntryStr.startsWith("/") ||
        fdnEntryStr.endsWith("/") || fdnEntryStr.indexOf("//") >= 0) {
      throw new Exception("Invalid DN entry string: " + fdnEntryStr);
    }

    try {
      StringTokenizer strTok = new StringTokenizer(fdnEntryStr, "/");

      String entryClassValue = (String) strTok.nextElement();
      setEntryClass(entryClassValue);

      String moInstanceIdStr = (String) strTok.nextElement();
      setEntryInstanceId(moInstanceIdStr);
    } catch (java.util.NoSuchElementException nsee) {
      throw new Exception("Invalid DN entry string: " + fdnEntryStr);
    }
  }

  public String getEntryClassName() {
    return entryClass.getUserLabel();
  }

  public int getEntryClassId() {
    return entryClass.getValue();
  }

  public ObjectClassEnum getEntryClass() {
    return entryClass;
  }

  public String getEntryInstanceId() {
    return entryInstanceId;
  }

  /**
   * Against an UnvalidatedDNEntry, which has no enum, only class labels and ids are compared.
   * Against another DNEntry the enums are compared, falling back to labels when this entry's class
   * is unset.
   */
  public boolean equals(Object o) {
    if (o instanceof UnvalidatedDNEntry) {
      UnvalidatedDNEntry cmpFDNEntry = (UnvalidatedDNEntry) o;
      boolean equal = false;
      if (getEntryClassName().equals(cmpFDNEntry.getEntryClassName()) &&
          Objects.equals(entryInstanceId, cmpFDNEntry.getEntryInstanceId())) {
        equal = true;
      }
      return equal;
    }
    else if (o instanceof DNEntry) {
      DNEntry cmpFDNEntry = (DNEntry) o;
      boolean equal = false;
      boolean sameClass = (entryClass == null)
          ? getEntryClassName().equals(cmpFDNEntry.getEntryClassName())
          : entryClass.equals(cmpFDNEntry.entryClass);
      if (sameClass &&
          Objects.equals(entryInstanceId, cmpFDNEntry.entryInstanceId)) {
        equal = true;
      }
      return equal;
    }
    else {
      return false;
    }
  }

  /**
   * Uses only the instance id, which any two entries that are equal under equals always share.
   */
  public int hashCode() {
    return entryInstanceId.hashCode();
  }

  public String toStringUsingClassId() {
    StringBuffer strbuf = new StringBuffer();
    toStringUsingClassId(strbuf);
    return strbuf.toString();
  }

  public void toStringUsingClassId(StringBuffer strbuf) {
    strbuf.append(getEntryClassId());
    strbuf.append("/");
    strbuf.append(entryInstanceId);
  }

  public String toString() {
    StringBuffer strbuf = new StringBuffer();
    toString(strbuf);
    return strbuf.toString();
  }

  public void toString(StringBuffer strbuf) {
    strbuf.append(getEntryClassName());
    strbuf.append("/");
    strbuf.append(entryInstanceId);
  }

  /**
   * Orders by class label, then by instance id as text, so under the same class id "10" sorts
   * before "9".
   */
  public int compareTo(Object arg) {
    DNEntry that = (DNEntry) arg;
    String thatName = that.getEntryClassName();
    String thisName = getEntryClassName();
    int nameResult = thisName.compareTo(thatName);
    if (nameResult == 0) {
      String thisInstanceId = getEntryInstanceId();
      String thatInstanceId = that.getEntryInstanceId();
      return thisInstanceId.compareTo(thatInstanceId);
    }
    else {
      return nameResult;
    }
  }

  /**
   * The id defaults to "0" and the class stays unset until a setter runs. The protected no-arg
   * constructor leaves both that way for subclasses that keep their own class data.
   */
  private final void init() {
    entryClass = null;
    entryInstanceId = "0";
  }

  protected DNEntry() {
    init();
  }

  protected DNEntry(String entryClass, String entryInstanceId) throws Exception {
    init();

    setEntryClass(entryClass);
    setEntryInstanceId(entryInstanceId);
  }

  /**
   * Passes null as the text for the error message, so a null class is reported as "Invalid MO
   * class: null".
   */
  public DNEntry(ObjectClassEnum entryClass, String entryInstanceId) throws Exception {
    init();

    setEntryClass(entryClass, null);
    setEntryInstanceId(entryInstanceId);
  }

  public DNEntry(String dnEntryStr) throws Exception {
    init();

    setEntry(dnEntryStr);
  }
}
