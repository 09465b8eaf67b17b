/*
 * Builds a read-only view of a cached MAC entry. The constructor copies the MAC address as
 * formatted by DhcpUtil, along with the virtual router, interface and description, then fills the
 * login fields according to the entry's concrete type. AuthProfile supplies only the login name,
 * PersistentLoginProfile supplies the login name and user DN, and CachedDhcpProfile sets neither.
 * There are no setters, so the values are fixed once built.
 */
package net.jalnero.smgt.sae.portal;

import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;

/**
 * This class represents a registration built from cached MAC data.
 * @see User
 */
public class Registration {

    private String macAddress;
    private String loginName;
    private String userDn;
    private String intfName;
    private String vrName;
    private String description;

    private void applyUserFields( PersistentLoginProfile profile ) {
        loginName = profile.getLoginName();
        userDn = profile.getUserDn();
    }

    private void applyAuthProfile( AuthProfile profile ) {
        loginName = profile.getLoginName();
    }

    private void applyCachedDhcpProfile( CachedDhcpProfile cachedProfile ) {
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserDn() {
        return userDn;
    }

    public String getIntfName() {
        return intfName;
    }

    public String getVrName() {
        return vrName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads through the getters, with each field on its own indented line marked RO.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "Registration {" );

        sb.append( "\n  RO macAddress=" ).append( getMacAddress() );
        sb.append( "\n  RO loginName=" ).append( getLoginName() );
        sb.append( "\n  RO userDn=" ).append( getUserDn() );
        sb.append( "\n  RO intfName=" ).append( getIntfName() );
        sb.append( "\n  RO vrName=" ).append( getVrName() );
        sb.append( "\n  RO description=" ).append( getDescription() );
        sb.append( "\n}" );
        return sb.toString();
    }

    /**
     * Construct Registration entity out of cached MAC data; the login
     * fields are filled in depending on the concrete type of the data.
     */
    Registration( MacCacheData authProfile ) {
        // The constructor is package-private, so only code in this package builds registrations.
        this.macAddress = DhcpUtil.formatMacAddress( authProfile.getMac() );
        this.vrName = authProfile.getVirtualRouter();
        this.intfName = authProfile.getIntfName();
        this.description = authProfile.getDescription();

        // The checks run in order and only the first matching branch runs, so an object that is
        // both an AuthProfile and a PersistentLoginProfile gets no user DN.
        if ( authProfile instanceof AuthProfile ) {
            applyAuthProfile( ( AuthProfile )authProfile );
        }
        else if ( authProfile instanceof PersistentLoginProfile ) {
            applyUserFields( ( PersistentLoginProfile )authProfile );
        }
        else if ( authProfile instanceof CachedDhcpProfile ) {
            applyCachedDhcpProfile( ( CachedDhcpProfile )authProfile );
        }
    }

}
