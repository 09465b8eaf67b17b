/*
 * Registers an entry class that has no fields under its OID at class initialisation, so getOid is
 * the only behaviour an instance adds.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;

/** JUNOSe-IP-PIB JunoseIpRuleSets. */
public class JunoseIpRuleSets extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.37.1";

    static {
        register(oid, JunoseIpRuleSets.class);
    }

    public String getOid() {
        return oid;
    }
}
