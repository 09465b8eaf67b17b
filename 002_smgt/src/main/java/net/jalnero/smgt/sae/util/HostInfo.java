/*
 * Prints UniStd's host id and host name as key=value lines.
 */
package net.jalnero.smgt.sae.util;

public class HostInfo
{
    public static void main(String [] args)
    {
	System.out.println("hostid=" + UniStd.getHostid());
	System.out.println("hostname=" + UniStd.getHostname());
    }
}
