/*
 * Plain holder for a subscriber's DHCP settings: RADIUS pool, framed address and class, virtual
 * router, lease time, server and boot file names, an options string, user name and service bundle.
 * Each setter stores the value as given, with no checks, and toString lists every field on one
 * line.
 */
package net.jalnero.smgt.sae.portal;

/**
 * This class represents a Dhcp Profile entity, a collection of 
 * configuration items, like virtual router name, as well as 
 * subscriber attributes, like service bundle, lease time, etc.
 */
public class DhcpProfile {

    private String radiusFramedPool;
    /**
     * Stored as an int rather than as dotted text; toString prints this raw int value.
     */
    private int radiusFramedIpAddress;
    private String virtualRouterName;
    /**
     * An int with no unit stated in this class; like the framed address, it stays 0 when never
     * set.
     */
    private int leaseTime;
    private String serverName;
    private String bootFileName;
    /**
     * Kept as one opaque string; toString wraps it in braces.
     */
    private String dhcpOptions;
    private String userName;
    private String serviceBundle;
    private String radiusClass;

    public String getRadiusFramedPool() {
        return radiusFramedPool;
    }

    public void setRadiusFramedPool( String radiusFramedPool ) {
        this.radiusFramedPool = radiusFramedPool;
    }

    public int getRadiusFramedIpAddress() {
        return radiusFramedIpAddress;
    }

    public void setRadiusFramedIpAddress( int radiusFramedIpAddress ) {
        this.radiusFramedIpAddress = radiusFramedIpAddress;
    }

    public String getVirtualRouterName() {
        return virtualRouterName;
    }

    public void setVirtualRouterName( String virtualRouterName ) {
        this.virtualRouterName = virtualRouterName;
    }

    public int getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime( int leaseTime ) {
        this.leaseTime = leaseTime;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName( String serverName ) {
        this.serverName = serverName;
    }

    public String getBootFileName() {
        return bootFileName;
    }

    public void setBootFileName( String bootFileName ) {
        this.bootFileName = bootFileName;
    }

    public String getDhcpOptions() {
        return dhcpOptions;
    }

    public void setDhcpOptions( String dhcpOptions ) {
        this.dhcpOptions = dhcpOptions;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public String getServiceBundle() {
        return serviceBundle;
    }

    public void setServiceBundle( String serviceBundle ) {
        this.serviceBundle = serviceBundle;
    }

    public String getRadiusClass() {
        return radiusClass;
    }

    public void setRadiusClass( String value ) {
        radiusClass = value;
    }

    /**
     * Fields print in a fixed order beginning with the user name, not in declaration order. Unset
     * strings appear as null and unset ints as 0, for example DhcpProfile {userName=null, ...,
     * leaseTime=0, ...}.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append( "DhcpProfile {" );

        sb.append( "userName=" ).append( userName ).append( ", " );
        sb.append( "serviceBundle=" ).append( serviceBundle ).append( ", " );
        sb.append( "radiusClass=" ).append( radiusClass ).append( ", " );
        sb.append( "radiusFramedPool=" ).append( radiusFramedPool ).append( ", " );
        sb.append( "radiusFramedIpAddress=" ).append( radiusFramedIpAddress ).append( ", " );
        sb.append( "virtualRouterName=" ).append( virtualRouterName ).append( ", " );
        sb.append( "leaseTime=" ).append( leaseTime ).append( ", " );
        sb.append( "serverName=" ).append( serverName ).append( ", " );
        sb.append( "bootFileName=" ).append( bootFileName ).append( ", " );
        // The dhcpOptions text is placed inside its own braces, so an options string of a=1 prints
        // as dhcpOptions={a=1}, just before the closing brace.
        sb.append( "dhcpOptions={" ).append( dhcpOptions ).append( "}" );

        sb.append( "}" );
        return sb.toString();
    }

}
