package net.jalnero.smgt.policy.eng.dtrans;

import net.jalnero.smgt.datalayer.impl.SmgtObjectUnsortedImpl;
import net.jalnero.smgt.dcom.session.SessionUri;
import net.jalnero.smgt.dcom.session.TelnetSession;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Builds Rate-Limit-Profile objects from rate limit profile listing text.
 */
public class RateLimitProfileTranslator
{
    private static LogWriter debug = LogWriter.getLogWriter
	("RateLimitProfileTranslator",
	 (byte) 10);

    private static LogWriter info = LogWriter.getLogWriter
	("RateLimitProfileTranslator",
	 (byte) 20);

    private static LogWriter error = LogWriter.getLogWriter
	("RateLimitProfileTranslator",
	 (byte) 90);


    public RateLimitProfileTranslator()
    {
    }

    /*
    ip rate-limit-profile: big
	  Committed Information Rate: 256000
	      Peak Information Rate: 8000
			      Burst: 64
	    Excessive DSCP Selector:expedited-forwarding
			Best Marking:background
			Best Tagging:5
	   Excessive Marking Column:council-all
			Classifier Name:big
			    Emit Column:council-all

    ip rate-limit-profile: little
	  Committed Information Rate: 64000
	      Peak Information Rate: 8000
			      Burst: 64
	    Excessive DSCP Selector:expedited-forwarding
			Best Marking:all-best
			Best Tagging:Any
	   Excessive Marking Column:background
			Classifier Name:little
			    Emit Column:background
    */

    public SmgtObject getSmgtObject(SmgtObject rlConfig,
				    String theWorkingData)
    {
	debug.println(theWorkingData);
	int i;
	String strCurrentLine = null;
	String[] theDataArray = theWorkingData.split("\n");

	// rlConfig is created with the name "default" when it is null, and each profile found is added
	// to it.
	if ( rlConfig == null )
	    rlConfig =  new SmgtObjectUnsortedImpl("default","Rate-Limit-Config");

	SmgtObject rlObj = null;

	for ( i = 0; i < theDataArray.length; i++)
	{
	    strCurrentLine = theDataArray[i].trim();

	    //information about rate-limit-profile
	    if (strCurrentLine.toLowerCase().startsWith("ip rate-limit-profile:"))
	    {
		String[] theLine = strCurrentLine.split(" ");

		// "ip rate-limit-profile: big" splits into three tokens, and token 2 is "big". The match
		// ignores case.
		String rateLimitName = theLine[2].trim();

		// Attribute lines are read up to the first blank line. "Committed Information Rate:
		// 256000" gives the attribute "Committed Information Rate" with the value "256000".
		SmgtObject rl =
		    new SmgtObjectUnsortedImpl(rateLimitName,
					       "Rate-Limit-Profile");
		//go through the data until you find end of rate-limit info
		//(TODO): Need to check the validity of the attribute names
		while ( i+1 < theDataArray.length
			&& !(theDataArray[i+1].trim()).equals("") )
		{
		    String attribute =
			(theDataArray[i+1].split(":"))[0].trim();
		    String attributeValue =
			(theDataArray[i+1].split(":"))[1].trim();
		    rl.addAttribute(attribute,attributeValue);
		    // After the loop, i is at the last attribute line, and the for loop's i++ moves it to
		    // the blank line.
		    i++;
		}
		rlConfig.addContainer(rl);
	    }
	}

	debug.println(rlConfig.toXml());
	return rlConfig;
    }

    public static void main (String args[])
    {
	// Connects to a router, fetches one profile listing and prints it as XML. Any failure is
	// logged.
	try {
	    TelnetSession myRouterSession = new TelnetSession();
	    myRouterSession.setPrompt(">");
	    String connectionUri = "telnet://router.example:23/";
	    myRouterSession.setConnectionUri(new SessionUri(connectionUri));
	    myRouterSession.openSession();
	    // The login waits on the ">" prompt; commands from enable onward use "#".
	    myRouterSession.setPrompt("#");
	    String theResult = myRouterSession.sendCommand("enable");
	    theResult = myRouterSession.sendCommand("terminal length 500");
	    String test = myRouterSession.sendCommand("show rate-limit-profile aarl");
	    SmgtObject rlConfig = new SmgtObjectUnsortedImpl("default", "Rate-Limit-Config");
	    RateLimitProfileTranslator rlpt = new RateLimitProfileTranslator();
	    SmgtObject result = rlpt.getSmgtObject(rlConfig, test);
	    System.out.println(result.toXml());
	}
	catch(Exception e) {
	    error.println("Communication problem",e);
	}
    }
}
