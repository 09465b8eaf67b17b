/*
 * Lets a bound object render itself as an XML string.
 */
package net.jalnero.smgt.common.xmljndi;

public interface JavaToXmlBaseBinding
{
  public String toXml();
}
