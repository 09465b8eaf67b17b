/*
 * An entry that keeps its class name as raw text with no enum lookup. It reports a null class and
 * an id of -1, so DN.indexOf never matches it, and its class-id string form falls back to the
 * name.
 */
package net.jalnero.smgt.common.dn;

import net.jalnero.smgt.common.jenum.ObjectClassEnum;

class UnvalidatedDNEntry extends DNEntry {
  private String entryClassName;

  public String getEntryClassName() {
    return entryClassName;
  }

  public int getEntryClassId() {
    return -1;
  }

  public ObjectClassEnum getEntryClass() {
    return null;
  }

  public void toStringUsingClassId(StringBuffer strbuf) {
    toString(strbuf);
  }

  private final void init() {
    entryClassName = null;
  }

  /**
   * The implicit DNEntry() call first sets the id to "0"; both fields are then overwritten without
   * null checks.
   */
  public UnvalidatedDNEntry(String entryClassName, String entryInstanceId) {
    init();
    this.entryClassName = entryClassName;
    this.entryInstanceId = entryInstanceId;
  }
}
