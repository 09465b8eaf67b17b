/*
 * Stand-in for the outside BEEP library (org.beepcore.beep, not served by any registry): BEEP
 * (RFC 3080/3081) over TCP, with only the members the JUNOS driver calls.
 */
package org.beepcore.beep.core;

/** A BEEP error reply: a reply code and a diagnostic, sent as an &lt;error&gt; element. */
public class BEEPError extends BEEPException {
    private final int code;
    private final String diagnostic;

    public BEEPError(int code, String diagnostic) {
        super(code + ": " + diagnostic);
        this.code = code;
        this.diagnostic = diagnostic;
    }

    public int getCode() {
        return code;
    }

    public String getDiagnostic() {
        return diagnostic;
    }

    String toXml() {
        return "<error code='" + code + "'>" + Session.escape(diagnostic) + "</error>";
    }
}
