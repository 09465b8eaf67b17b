package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 6. */
public class RuleNextHop extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public int nextHop;

    public int getOid() {
        return 6;
    }
}
