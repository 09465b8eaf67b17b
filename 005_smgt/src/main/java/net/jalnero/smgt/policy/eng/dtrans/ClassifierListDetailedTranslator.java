/*
 * Turns the text of an IP classifier control list display into either a tree of SmgtObject
 * containers or an XML body string. Both methods split the text on newlines and open a
 * classifier-list container at each list header. They then jump four lines ahead and read one
 * classifier line into a Classifier container. getSmgtObject adds each list to the caller's config
 * object and reads classifier attributes as free "name: value" lines up to a blank line. getInXML
 * matches case-sensitively and reads a fixed block of eight value lines.
 */
package net.jalnero.smgt.policy.eng.dtrans;

import net.jalnero.smgt.datalayer.impl.SmgtObjectUnsortedImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class ClassifierListDetailedTranslator implements ObjectCreator
{
    private static LogWriter debug = LogWriter.getLogWriter
	("ClassifierListDetailedTranslator",
	 (byte) 10);

    private static LogWriter info = LogWriter.getLogWriter
	("ClassifierListDetailedTranslator",
	 (byte) 20);

    private static LogWriter error = LogWriter.getLogWriter
	("ClassifierListDetailedTranslator",
	 (byte) 90);


    public ClassifierListDetailedTranslator()
    {
    }


    public SmgtObject getSmgtObject(SmgtObject clConfig,
				    String theWorkingData)
    {
	debug.println(theWorkingData);
	boolean bIsIPClassifier = false;
	String[] theDataArray = theWorkingData.split("\n");

	//return null if no config object is given
	if (clConfig == null)
	    return null;

	// Holds the list being built; it is added to clConfig only when the next header starts or
	// after the loop, so each list is added once.
	SmgtObject clObj = null;
	String strCurrentLine = null;

	int i = 0;
	while (i < theDataArray.length)
	{
	    strCurrentLine = theDataArray[i];
	    strCurrentLine = strCurrentLine.trim();

	    //information about IP CLASSIFIER CONTROL LIST
	    if (strCurrentLine.toLowerCase().startsWith("ip classifier control list "))
	    {
		bIsIPClassifier = true;
		String[] theLine = strCurrentLine.split(" ");
		// The name is the fifth space-separated token: "IP Classifier Control List acl1" gives
		// "acl1".
		String classifierList = theLine[4];

		if (clObj != null)
		{
		    clConfig.addContainer(clObj);
		}
		clObj = new SmgtObjectUnsortedImpl(classifierList, "classifier-list");
		// skip the list header lines
		i = i + 4;
		// The continue skips the i++ at the bottom, so the next line examined is the fourth after
		// the header and the three between are never checked.
		continue;
	    }
	    else if (strCurrentLine.toLowerCase().startsWith("classifier-list") &&
		     bIsIPClassifier)
	    {
		// Token 1 is taken as the classifier name and token 3 as the entry; a line with fewer than
		// four tokens throws ArrayIndexOutOfBoundsException.
		String[] theLine = strCurrentLine.split(" ");
		String strName = theLine[1];
		String strEntry =  theLine[3];

		SmgtObject cl = new SmgtObjectUnsortedImpl(strName, "Classifier");

		// read "name: value" lines up to the next blank line
		while ( i + 1 < theDataArray.length && !(theDataArray[i+1].trim()).equals("") )
		{
		    // A line such as "Protocol: tcp" gives attribute "Protocol" with value "tcp"; a line
		    // with no colon throws ArrayIndexOutOfBoundsException.
		    String attribute = ((theDataArray[i+1]).split(":"))[0].trim();
		    String attributeValue = ((theDataArray[i+1]).split(":"))[1].trim();
		    cl.addAttribute(attribute, attributeValue);

                    i++;
		}
		clObj.addContainer(cl);
		// Clearing the flag means only one classifier line is read per list header. It also stops
		// the same line from matching again when no attribute lines follow and i was not advanced.
		bIsIPClassifier = false;
		// i now points at the last attribute line read, which the next pass skips because it
		// matches neither prefix.
		continue;
	    }
	    // if not info about ip classifier just skip to next line
	    i++;
	}

    	if ( (clObj != null) )
	{
	    clConfig.addContainer(clObj);
	}

	debug.println(clConfig.toXml());

	// Returns only the last list built, or null if no header was found; every list has also been
	// added to clConfig.
	return clObj;
    }


    public String getInXML(String theWorkingData)
    {
	boolean firstTimeFlag = true;
	boolean bIsIPClassifier = false;
	// The prefix checks below are case-sensitive, unlike the lowercased checks in getSmgtObject.
	String[] theDataArray = theWorkingData.split("\n");

        StringBuffer theXmlData = new StringBuffer();
        theXmlData.append("<body>\n");
        theXmlData.append("<container-class name='default' type='Classifier-List-Config'>\n");

	String strCurrentLine = null;
	int i = 0;
	while (i < theDataArray.length)
	{
	    strCurrentLine = theDataArray[i];
	    strCurrentLine = strCurrentLine.trim();

	    //information about IP CLASSIFIER CONTROL LIST
	    if (strCurrentLine.startsWith("IP Classifier Control List "))
	    {
		bIsIPClassifier = true;
		// Closes the previous classifier-list container before opening the next; firstTimeFlag
		// turns false once any header has been seen.
		if ( !firstTimeFlag )
		{
		    theXmlData.append("</container-class>\n");
		}

		firstTimeFlag = false;

		String[] theLine = strCurrentLine.split(" ");
		String classifierList = theLine[4];


		theXmlData.append("<container-class name='"+classifierList+"' type='classifier-list'>\n");
		i = i + 4;
		continue;

	    }
	    else if (strCurrentLine.startsWith("Classifier-List") && bIsIPClassifier)
	    {
		String[] theLine = strCurrentLine.split(" ");
		String strName = theLine[1];
		String strEntry =  theLine[3];
		// The eight lines after the classifier line are read by position, each taking the text
		// after its first colon. Fewer remaining lines throw ArrayIndexOutOfBoundsException.
		String strProtocol =  theDataArray[i+1].split(":")[1].trim();
		String strNoProtocol = theDataArray[i+2].split(":")[1].trim();
		String strSrcIp = theDataArray[i+3].split(":")[1].trim();
		String strSrcMask = theDataArray[i+4].split(":")[1].trim();
		String strNotSrcIp = theDataArray[i+5].split(":")[1].trim();
		String strDstIp = theDataArray[i+6].split(":")[1].trim();
		String strDstMask = theDataArray[i+7].split(":")[1].trim();
		String strNotDstIp = theDataArray[i+8].split(":")[1].trim();

		theXmlData.append(" <container-class name='"+strName+"' type='Classifier'>\n");

		theXmlData.append("  <attribute name='entry'>\n");
		theXmlData.append("   <value>" + strEntry + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='protocol'>\n");
		theXmlData.append("   <value>" + strProtocol + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='noprotocol'>\n");
		theXmlData.append("   <value>" + strNoProtocol + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='source-ip'>\n");
		theXmlData.append("   <value>" + strSrcIp + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='source-mask'>\n");
		theXmlData.append("   <value>" + strSrcMask + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='not-source-ip'>\n");
		theXmlData.append("   <value>" + strNotSrcIp + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='destination-ip'>\n");
		theXmlData.append("   <value>" + strDstIp + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='destination-mask'>\n");
		theXmlData.append("   <value>" + strDstMask + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append("  <attribute name='not-destination-ip'>\n");
		theXmlData.append("   <value>" + strNotDstIp + "</value>\n");
		theXmlData.append("  </attribute>\n");

		theXmlData.append(" </container-class>\n");

		// Steps past the classifier line and its eight value lines.
		i = i + 9;
		bIsIPClassifier = false;
		continue;

	    }

	    i++;

	}

	// Closes the last classifier-list container; the next append then closes the outer default
	// container.
	if (  !firstTimeFlag )
	{
	    theXmlData.append("</container-class>\n");
	}

	theXmlData.append("</container-class>\n");
	theXmlData.append("</body>\n");
	firstTimeFlag = true;

	return theXmlData.toString();
    }



    public static void main (String args[])
    {
	new ClassifierListDetailedTranslator();
    }


}
