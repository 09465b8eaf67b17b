/*
 * Holds a distinguished name as an ordered list of DNEntry class/instance pairs, built from
 * slash-separated text such as "X/1/Y/2" or from entries, and offers prefix-based ancestry,
 * ordering and two string forms. append and prepend do not change this DN: each builds a new one
 * through createEmptyDN and internalAppend. Subclasses can therefore supply their own DN and entry
 * types and relax checking by overriding createDNEntry, createEmptyDN and the two validateDN
 * methods. Every constructor must run init before any internalAppend, because each append writes
 * into the list that init creates.
 */
package net.jalnero.smgt.common.dn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.jalnero.smgt.common.jenum.ObjectClassEnum;
import net.jalnero.smgt.datalayer.ObjectName;

public class DN implements Serializable, Comparable, ObjectName {

  /**
   * The entries in this DN. List<DNEntry>
   */
  private List entries;

  protected DNEntry createDNEntry(String ocClassName, String ocInstanceId) throws Exception {
    return new DNEntry(ocClassName, ocInstanceId);
  }

  protected DN createEmptyDN() {
    return new DN();
  }

  public Iterator iterator() {
    return getDNEntries().iterator();
  }

  /**
   * Copies this DN's entries and then adds dnEntry, so the result is one level deeper and this DN
   * is left unchanged. The new entry is checked by validateDN against the current last entry.
   */
  public DN append(DNEntry dnEntry) throws Exception {
    DN dn = createEmptyDN();
    dn.internalAppend(this);
    dn.internalAppend(dnEntry);
    return dn;
  }

  /**
   * Puts dnEntry into the still-empty result, where validateDN returns at once, and then copies
   * this DN's entries, which internalAppend(DN) does not validate.
   */
  public DN prepend(DNEntry dnEntry) throws Exception {
    DN dn = createEmptyDN();
    dn.internalAppend(dnEntry);
    dn.internalAppend(this);
    return dn;
  }

  public boolean contains(ObjectClassEnum moClass) {
    boolean found = false;
    if (indexOf(moClass) >= 0) {
      found = true;
    }
    return found;
  }

  public boolean isEmpty() {
    boolean empty = false;
    if (getDNEntryCount() <= 0) {
      empty = true;
    }
    return empty;
  }

  /**
   * Scans in order and returns the position of the first entry whose class equals ocClass, or -1
   * for a null argument or no match. Entries that report a null class never match.
   */
  private final int indexOf(ObjectClassEnum ocClass) {
    if (ocClass == null) {
      return -1;
    }
    int index = 0;

    for (Iterator iter = iterator(); iter.hasNext(); ) {
      DNEntry currDNEntry = (DNEntry) iter.next();
      ObjectClassEnum currObjClass = currDNEntry.getEntryClass();

      if (currObjClass != null && currObjClass.equals(ocClass)) {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Rejects null, blank text, a leading or trailing slash, or an empty segment such as "X//1". It
   * does not check for an even token count; internalAppend(String) catches that while parsing.
   */
  protected void validateDN(String fdnStr) throws Exception {
    if (fdnStr == null || fdnStr.trim().length() <= 0 || fdnStr.startsWith("/") ||
        fdnStr.endsWith("/") || fdnStr.lastIndexOf("//") >= 0) {
      throw new Exception("Invalid DN string: " + fdnStr);
    }

  }

  /**
   * The index chooses which pair is checked. Inserting before an existing entry pairs the new
   * class with the class at that index, while appending pairs the last class with the new one.
   * Only a null class on either side fails, and an empty DN skips the check.
   */
  protected void validateDN(DNEntry dnEntry, int index) throws Exception {
    if (isEmpty()) {
      return;
    }            // no preceeding entries to check against

    ObjectClassEnum ocClass = dnEntry.getEntryClass();
    String ocInstanceId = dnEntry.getEntryInstanceId();

    ObjectClassEnum firstObjClass = null;
    ObjectClassEnum secondObjClass = null;

    if (index < getDNEntryCount()) {
      firstObjClass = ocClass;
      secondObjClass = getDNEntry(index).getEntryClass();
    } else {
      firstObjClass = getLastDNEntry().getEntryClass();
      secondObjClass = ocClass;
    }
    if (firstObjClass == null || secondObjClass == null) {
      throw new Exception("Error retrieving MO classes while validating DN entry sequence");
    }
  }

  /**
   * Tokens alternate class then instance id, so "X/1/Y/2" yields two entries. An odd count such as
   * "X/1/Y" appends X/1, then the missing id makes nextElement throw, which is rethrown as an
   * invalid-DN Exception with X/1 still in the list.
   */
  protected void internalAppend(String fdnStr) throws Exception {
    validateDN(fdnStr);
    try {
      StringTokenizer strTok = new StringTokenizer(fdnStr, "/");

      while (strTok.hasMoreElements()) {
        String ocName = (String) strTok.nextElement();
        String ocInstanceId = (String) strTok.nextElement();

        DNEntry dnEntry = createDNEntry(ocName, ocInstanceId);
        internalAppend(dnEntry);
      }
    } catch (java.util.NoSuchElementException nsee) {
      throw new Exception("Invalid DN string: " + fdnStr);
    }
  }

  protected void internalAppend(DN fdn) throws Exception {
    if (fdn == null) {
      throw new Exception("Null dn passed in");
    }
    // Adds the other DN's entry objects directly and bypasses validateDN, so copied entries get no
    // sequence check.
    entries.addAll(fdn.entries);
  }

  protected void internalAppend(DNEntry fdnEntry) throws Exception {
    if (fdnEntry == null) {
      throw new Exception("Null dn entry passed in");
    }
    validateDN(fdnEntry, entries.size());
    entries.add(fdnEntry);
  }

  protected List getDNEntries() {
    return entries;
  }

  public int getDNEntryCount() {
    return entries.size();
  }

  public DNEntry getDNEntry(int entryNo) {
    if (entryNo < 0) {
      return null;
    }
    // Negative indexes give null, which lets getDNEntry(ObjectClassEnum) pass indexOf's -1
    // straight through. Indexes at or past the size still throw from the list.
    return (DNEntry) entries.get(entryNo);
  }

  public DNEntry getDNEntry(ObjectClassEnum moClass) {
    int index = indexOf(moClass);
    return getDNEntry(index);
  }

  public DNEntry getFirstDNEntry() {
    return (DNEntry) entries.get(0);
  }

  public DNEntry getLastDNEntry() {
    return (DNEntry) entries.get(entries.size() - 1);
  }

  public DN subDN(ObjectClassEnum objClass) {
    if (objClass == null) {
      return null;
    }
    int index = indexOf(objClass);
    if (index < 0) {
      return null;
    }
    return subDN(index);
  }

  /**
   * Returns a new DN holding entries 0 through toEntry inclusive, so subDN(0) holds only the first
   * entry. Out-of-range indexes give null, and the entries are added directly without validation.
   */
  public DN subDN(int toEntry) {
    if (toEntry < 0 || toEntry >= entries.size()) {
      return null;
    }
    DN ret = createEmptyDN();
    for (int i = 0; i <= toEntry && i < entries.size(); i++) {
      ret.entries.add(getDNEntry(i));
    }
    return ret;
  }

  /**
   * Drops the last entry: with three entries this is subDN(1), which holds two entries. With one
   * or zero entries the index is -1 or -2, so the result is null.
   */
  public DN getParentDN() {
    return subDN(getDNEntryCount() - 2);
  }

  public String getObjectClassName() {
    return getLastDNEntry().getEntryClassName();
  }

  public ObjectClassEnum getObjectClass() {
    return getLastDNEntry().getEntryClass();
  }

  public String getMOInstanceId() {
    return getLastDNEntry().getEntryInstanceId();
  }

  /**
   * True only for a strict prefix: this must be shorter than that, and each of its entries must
   * equal the entry at the same position in that. So "X/1" is an ancestor of "X/1/Y/2", and no DN
   * is its own ancestor.
   */
  public boolean isAncestorOf(DN that) {
    if (that == null) {
      return false;
    }
    if (this == that) {
      return false;
    }
    if (getDNEntryCount() < that.getDNEntryCount()) {
      Iterator thisIterator = entries.iterator();
      Iterator thatIterator = that.entries.iterator();
      while (thisIterator.hasNext()) {
        DNEntry thisEntry = (DNEntry) thisIterator.next();
        DNEntry thatEntry = (DNEntry) thatIterator.next();
        if (!thisEntry.equals(thatEntry)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public boolean isDescendantOf(DN fdn) {
    return fdn.isAncestorOf(this);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DN)) {
      return false;
    }
    DN cmpFDN = (DN) obj;
    return entries.equals(cmpFDN.entries);
  }

  /**
   * Ancestors sort before descendants. Otherwise entries are compared pairwise with
   * DNEntry.compareTo and the first difference decides; if one DN runs out first the shorter sorts
   * first, and equal contents give 0.
   */
  public int compareTo(Object obj) {
    DN that = (DN) obj;
    if (this == that) {
      return 0;
    }
    if (isAncestorOf(that)) {
      return -1;
    }
    if (isDescendantOf(that)) {
      return 1;
    }
    int thisLength = getDNEntryCount();
    int thatLength = that.getDNEntryCount();
    int entryResult = 0;
    int i = 0;
    for (i = 0; i < thisLength && i < thatLength; i++) {
      DNEntry thatEntry = that.getDNEntry(i);
      DNEntry thisEntry = getDNEntry(i);
      entryResult = thisEntry.compareTo(thatEntry);
      if (entryResult != 0) {
        break;
      }
    }
    if (entryResult != 0) {
      return entryResult;
    }
    else if (i >= thisLength && i >= thatLength) {
      return 0;
    }
    else if (i >= thisLength) {
      return -1;
    }
    else if (i >= thatLength) {
      return 1;
    }
    else {
      return 0;
    }
  }

  /**
   * Uses the same layout as toString but writes each class by its numeric id. The inner loop
   * consumes every remaining entry, so the outer loop body runs at most once, and an empty DN
   * gives an empty string.
   */
  public String toStringUsingClassId() {
    StringBuffer ret = new StringBuffer();
    DNEntry fdnEntry;
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      fdnEntry = (DNEntry) iter.next();
      fdnEntry.toStringUsingClassId(ret);

      while (iter.hasNext()) {
        fdnEntry = (DNEntry) iter.next();
        ret.append("/");
        fdnEntry.toStringUsingClassId(ret);
      }
    }
    return ret.toString();
  }

  public String getName() {
    return toString();
  }

  public String toString() {
    StringBuffer ret = new StringBuffer();
    DNEntry fdnEntry;
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      fdnEntry = (DNEntry) iter.next();
      fdnEntry.toString(ret);

      while (iter.hasNext()) {
        fdnEntry = (DNEntry) iter.next();
        ret.append("/");
        fdnEntry.toString(ret);
      }
    }
    return ret.toString();
  }

  /**
   * Agrees with equals, which compares the entry lists in order.
   */
  public int hashCode() {
    return entries.hashCode();
  }

  private final void init() {
    entries = new ArrayList();
  }

  /**
   * Used by createEmptyDN and by subclasses; the result starts with an empty entry list.
   */
  protected DN() {
    init();
  }

  public DN(String dnStr) throws Exception {
    init();
    internalAppend(dnStr);
  }

  public DN(DNEntry dnEntry) throws Exception {
    init();
    internalAppend(dnEntry);
  }

  /**
   * Copies dn's entries without checks, then validates and appends dnEntry; a null dn throws.
   */
  public DN(DN dn, DNEntry dnEntry) throws Exception {
    init();
    internalAppend(dn);
    internalAppend(dnEntry);
  }
}
