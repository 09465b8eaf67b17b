/*
 * Holds a static helper that maps null strings to the literal "none"; creating an instance throws.
 */
package net.jalnero.smgt.sae.admin;

public class AdminUtils
{
	public AdminUtils()
	{
		throw new RuntimeException("this class is not meant to be instanciated");
	}

	public static String NullToNone(String in)
	{
		if (in == null)
		{
			return "none";
		}
		else
		{
			return in;
		}
	}
}
