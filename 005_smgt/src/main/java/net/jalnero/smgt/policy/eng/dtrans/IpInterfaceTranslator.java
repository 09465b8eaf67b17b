/*
 * Reads interface status text and records each ATM, FastEthernet or Gigabit interface line as an
 * interface. Any IP policy lists and attached QoS profile found on the lines after it belong to
 * that interface. getSmgtObject builds an Interface-Config SmgtObject tree, holding the current
 * interface until the next interface line or the end of input. getInXML writes the interfaces and
 * their policy lists as an XML body string.
 */
package net.jalnero.smgt.policy.eng.dtrans;

import net.jalnero.smgt.datalayer.impl.SmgtObjectUnsortedImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class IpInterfaceTranslator
{
    private static LogWriter debug =
	LogWriter.getLogWriter("IpInterfaceTranslator",
			       (byte) 10);

    private static LogWriter info =
	LogWriter.getLogWriter("IpInterfaceTranslator",
			       (byte) 20);

    private static LogWriter error =
	LogWriter.getLogWriter("IpInterfaceTranslator",
			       (byte) 90);


    public IpInterfaceTranslator()
    {
    }

    public SmgtObject getSmgtObject(String theWorkingData)
    {
	debug.println(theWorkingData);
	int i;
	String strCurrentLine = null;
	// The interface currently being filled; later policy and QoS lines attach to it, so such lines
	// are expected to come after an interface line.
	SmgtObject ifObj = null;
	String[] theDataArray = theWorkingData.split("\n");

	SmgtObject ifConfig =
	    new SmgtObjectUnsortedImpl("default","Interface-Config");

	for ( i = 0; i < theDataArray.length; i++)
	{
	    strCurrentLine = theDataArray[i];
	    strCurrentLine = strCurrentLine.trim();

	    //information about IP Interface
	    if (strCurrentLine.startsWith("ATM") ||

		strCurrentLine.startsWith("FastEthernet") ||
		strCurrentLine.startsWith("Gigabit"))
	    {
		String[] theLine = strCurrentLine.split(" ");
		String strInterfaceName = theLine[0];
		// No address is parsed from the text; every interface gets 0.0.0.0.
		String strInternetAddress = "0.0.0.0";
		// The first token is the interface name, with slashes turned into spaces for the object
		// name, so "FastEthernet0/1" is stored as "FastEthernet0 1".
		String ifname = strInterfaceName.replace('/', ' ');
		if (ifObj != null)
		{
		    ifConfig.addContainer(ifObj);
		}
		ifObj = new SmgtObjectUnsortedImpl(ifname, "Interface");
		ifObj.addAttribute("InternetAddress",strInternetAddress);
	    }

	    //information about Policy List
	    if (strCurrentLine.toLowerCase().startsWith("ip policy") )
	    {
		// This check is separate from the interface check, not an else branch. For "ip policy
		// input pl1" the direction is token 2 ("input") and the list name token 3 ("pl1").
		String[] theLine = strCurrentLine.split(" ");
		String policyList = theLine[3];
		String direction =  theLine[2];
		SmgtObject pl =
		    new SmgtObjectUnsortedImpl(policyList, "policyList");
		pl.addAttribute("direction",direction);
		ifObj.addContainer(pl);
	    }

	    if (strCurrentLine.toLowerCase().startsWith("attached qos profile:"))
	    {
		// Keeps the text between the first and second colons, so "Attached QoS profile: gold"
		// stores "gold".
		String qosProfile = strCurrentLine.split(":")[1].trim();
		ifObj.addAttribute("QosProfile",qosProfile);
	    }
	}
	if ( (ifObj != null) )
	{
	    ifConfig.addContainer(ifObj);
	}
	debug.println(ifConfig.toXml());
	// Returns the container even when no interface line was found, in which case it has no
	// children.
	return ifConfig;
    }

    /**
     * ATM, FastEthernet and Gigabit lines start an interface here. Each interface container stays open
     * until the next interface or the end of the data, so its policy lists are nested inside it.
     */
    public String getInXML(String theWorkingData)
    {
	int i;
	String strCurrentLine = null;
	boolean firstTimeFlag = true;
	String[] theDataArray = theWorkingData.split("\n");

        StringBuffer theXmlData = new StringBuffer();
        theXmlData.append("<body>\n");
        theXmlData.append
	    ("<container-class name='default' type='Interface-Config'>\n");

	for ( i = 0; i < theDataArray.length; i++)
	{
	    strCurrentLine = theDataArray[i];
	    strCurrentLine = strCurrentLine.trim();
	    //information about IP Interface
	    if (strCurrentLine.startsWith("ATM") ||
		strCurrentLine.startsWith("FastEthernet") ||
		strCurrentLine.startsWith("Gigabit"))
	    {
		// firstTimeFlag stays true until the first interface, so no closing tag is written before
		// any interface container has opened.
		if ( !firstTimeFlag )
		    theXmlData.append("</container-class>\n");
		firstTimeFlag = false;

		String[] theLine = strCurrentLine.split(" ");
		String strInterfaceName = theLine[0];
		String strInternetAddress = "0.0.0.0";
		String ifname = strInterfaceName.replace('/', ' ');
		theXmlData.append
		    (" <container-class name='"+ifname+"' type='Interface'>\n");
		// Unlike getSmgtObject, the XML keeps the unaltered name, slashes included, in a 'name'
		// attribute, and no QoS profile is written.
		theXmlData.append("  <attribute name='name'>\n");
		theXmlData.append("   <value>" + strInterfaceName + "</value>\n");
		theXmlData.append("  </attribute>\n");
		theXmlData.append("  <attribute name='InternetAddress'>\n");
		theXmlData.append("   <value>" + strInternetAddress + "</value>\n");
		theXmlData.append("  </attribute>\n");
	    }

	    //information about Policy  List
	    if (strCurrentLine.toLowerCase().startsWith("ip policy") )
	    {
		String[] theLine = strCurrentLine.split(" ");
		String policyList = theLine[3];
		String direction =  theLine[2];
 		// Policy-list containers here also carry a 'name' attribute, which getSmgtObject does not
 		// add; a policy line before any interface lands directly in the default container.
 		theXmlData.append
		    (" <container-class name='"+policyList+
		     "' type='policyList'>\n");
 		theXmlData.append("  <attribute name='name'>\n");
 		theXmlData.append("   <value>" +
				  policyList + "</value>\n");
 		theXmlData.append("  </attribute>\n");
 		theXmlData.append("  <attribute name='direction'>\n");
 		theXmlData.append("   <value>" +
				  direction + "</value>\n");
		theXmlData.append("  </attribute>\n");
 		theXmlData.append(" </container-class>\n");
	    }
	}
	if (  !firstTimeFlag )
	{
	    theXmlData.append("</container-class>\n");
	}
	theXmlData.append("</container-class>\n");
	theXmlData.append("</body>\n");
	firstTimeFlag = true;
	info.println(theXmlData.toString());
	return theXmlData.toString();
    }

}
