package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 21. */
public class RuleForward extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;

    public int getOid() {
        return 21;
    }
}
