package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 8. */
public class RuleTrafficClass extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public String trafficClassName;

    public int getOid() {
        return 8;
    }
}
