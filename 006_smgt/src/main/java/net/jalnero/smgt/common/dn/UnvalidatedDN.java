/*
 * A DN variant that skips both validation hooks and builds UnvalidatedDNEntry objects, so class
 * names are never resolved against ObjectClassEnum. The string constructor records parsing
 * failures in validDN instead of throwing them. append and prepend print any failure and return
 * null.
 */
package net.jalnero.smgt.common.dn;

import net.jalnero.smgt.lib.logging.LogWriter;

public class UnvalidatedDN extends DN {
  public static LogWriter deb = LogWriter.getLogWriter("DN.UnvalidatedDN", (byte) 10);

  private boolean validDN;

  // No validation
  protected void validateDN(String fdnStr) throws Exception {
  }

  protected void validateDN(DNEntry dnEntry, int index) throws Exception {
  }

  protected DNEntry createDNEntry(String moClassName, String moInstanceId) throws Exception {
    return new UnvalidatedDNEntry(moClassName, moInstanceId);
  }

  protected DN createEmptyDN() {
    return new UnvalidatedDN();
  }

  public DN append(DNEntry dnEntry) {
    try {
      return super.append(dnEntry);
    } catch (Exception ve) {
      ve.printStackTrace();
      return null;
    }
  }

  public DN prepend(DNEntry dnEntry) {
    try {
      return super.prepend(dnEntry);
    } catch (Exception ve) {
      ve.printStackTrace();
      return null;
    }
  }

  public boolean isValidDN() {
    return validDN;
  }

  private final void init() {
    validDN = true;
  }

  public UnvalidatedDN() {
    init();
  }

  /**
   * Converts through the class-id text form, so the copied entries carry the numeric ids as their
   * class names.
   */
  protected UnvalidatedDN(DN dn) {
    this(dn.toStringUsingClassId());
  }

  /**
   * validDN turns false when parsing throws, for example for "X/1/Y" with no final id or for a
   * null string. Entries parsed before the failure stay in the list.
   */
  public UnvalidatedDN(String fdnStr) {
    init();

    try {
      internalAppend(fdnStr);
    } catch (Exception ve) {
      validDN = false;
      if (deb.isActive()) {
        deb.println("Invalid DN:" + fdnStr);
      }
    }
  }
}
