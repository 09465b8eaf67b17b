package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 5. */
public class RuleNextInterface extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public String interfaceName;
    public int nextHop;

    public int getOid() {
        return 5;
    }
}
