package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 11. */
public class RuleNat extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public int natAddress;

    public int getOid() {
        return 11;
    }
}
