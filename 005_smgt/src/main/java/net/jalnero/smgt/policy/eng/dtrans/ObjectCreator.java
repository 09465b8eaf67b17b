/*
 * Contract for turning raw device text into an XML body string.
 */
package net.jalnero.smgt.policy.eng.dtrans;

public interface ObjectCreator
{
    public String getInXML(String theWorkingData);
}
