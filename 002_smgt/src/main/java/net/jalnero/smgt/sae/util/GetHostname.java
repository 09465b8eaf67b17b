/*
 * Prints the local host name to standard output; any failure prints nothing.
 */
package net.jalnero.smgt.sae.util;

import java.net.InetAddress;

public class GetHostname
{
    public static void main(String [] args)
    {
	try
	{
	    System.out.println(
		InetAddress.getLocalHost().getHostName());
	}
	catch(Exception e)
	{
	}
    }
}
