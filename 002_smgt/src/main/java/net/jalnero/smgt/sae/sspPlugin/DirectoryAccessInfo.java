/*
 * Carries an array of host strings and a base DN string as a CORBA struct. baseDN defaults to an
 * empty string, while ldapHost stays null unless the two-argument constructor sets it.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.portable.IDLEntity;

public final class DirectoryAccessInfo implements IDLEntity{
    public String[] ldapHost;
    public String baseDN;

    private final void initFields() {
        this.baseDN = "";
    }

    public DirectoryAccessInfo() {

        initFields();
    }

    public DirectoryAccessInfo(String[] ldapHost, String baseDN) {
        initFields();
        this.ldapHost = ldapHost;
        this.baseDN = baseDN;
    }
}
