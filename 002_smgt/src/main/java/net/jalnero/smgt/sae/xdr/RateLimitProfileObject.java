/*
 * Rate-limit profile under object number 30: the items of the object-4 form, plus excessBurst
 * declared after exceedAction.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 30. */
public class RateLimitProfileObject extends XDRObject {
    static final long serialVersionUID = 1L;

    public String name;
    public int committedRate;
    public int committedBurst;
    public int peakRate;
    public int peakBurst;
    public int committedAction;
    public int conformedAction;
    public int exceedAction;
    public int excessBurst;

    public int getOid() {
        return 30;
    }
}
