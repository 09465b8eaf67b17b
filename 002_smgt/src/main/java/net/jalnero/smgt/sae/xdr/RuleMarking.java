package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 10. */
public class RuleMarking extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public int tosByte;
    public int tosMask;

    public int getOid() {
        return 10;
    }
}
