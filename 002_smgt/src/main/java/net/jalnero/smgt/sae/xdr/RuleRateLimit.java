package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 9. */
public class RuleRateLimit extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public String classifierListName;
    public String rateLimitName;

    public int getOid() {
        return 9;
    }
}
