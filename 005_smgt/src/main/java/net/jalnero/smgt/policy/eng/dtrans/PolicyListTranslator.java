/*
 * Parses policy-list display text into policy lists, each holding PolicyRule entries with a
 * precedence and the action lines that follow them. Both methods walk the lines with a flag that
 * is set after a classifier control list line. The flag is cleared when the next line is blank or
 * starts another rule, so the lines in between are read as the rule's actions. getSmgtObject turns
 * rate-limit-profile lines into child containers. getInXML writes every action line, rate-limit
 * lines included, as its own action attribute.
 */
package net.jalnero.smgt.policy.eng.dtrans;

import net.jalnero.smgt.datalayer.impl.SmgtObjectUnsortedImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;

public class PolicyListTranslator
{
    private static LogWriter debug = LogWriter.getLogWriter
	("PolicyListTranslator",
	 (byte) 10);

    private static LogWriter info = LogWriter.getLogWriter
	("PolicyListTranslator",
	 (byte) 20);

    private static LogWriter error = LogWriter.getLogWriter
	("PolicyListTranslator",
	 (byte) 90);

    public PolicyListTranslator() {}

    public SmgtObject getSmgtObject(SmgtObject plConfig,
				    String theWorkingData)
    {
	debug.println(theWorkingData);
	// With no config object given a new default one is made; otherwise lists are appended to the
	// caller's object.
	if (plConfig == null)
	    plConfig = new SmgtObjectUnsortedImpl("default", "Policy-List-Config");

	//true while reading the action lines of a policy rule
	boolean policyRuleProcessingMode = false;

	String[] theDataArray = theWorkingData.split("\n");

	SmgtObject pl = null;
	SmgtObject rule = null;
	for ( int i = 0; i < theDataArray.length; i++ ) {
	    String strCurrentLine = theDataArray[i].trim();
	    //collect the rule's rate-limit profiles and actions
	    if ( policyRuleProcessingMode ) {
		if ( strCurrentLine.toLowerCase().trim().
		     startsWith("rate-limit-profile") ) {
		    String rlName = strCurrentLine.split(" ")[1].trim();
		    SmgtObject rLimit =
			new SmgtObjectUnsortedImpl(rlName
						   ,"Rate-Limit-Profile");
		    rule.addContainer(rLimit);
		}
		else {
		    // Action lines accumulate into one multi-valued action attribute: the first line
		    // creates it, later ones add values.
		    Attribute actionAttr = rule.getAttribute("action");
		    if ( actionAttr == null ) {
			rule.addAttribute("action",strCurrentLine);
		    }
		    else {
			actionAttr.addValue(strCurrentLine);
		    }
		}

		// The next line is checked so the line ending the block is not read as an action; on the
		// last line the flag is left set.
		if ( (i+1) < theDataArray.length ) {
		    String nextLine = theDataArray[i+1].trim();
		    if ( nextLine.equals("") ||
			 (nextLine.toLowerCase().
			  startsWith("classifier control list:") ) ) {
			policyRuleProcessingMode = false;
		    }
		}
	    }

	    //if info about ip policy list then prepare the object..
	    if ( strCurrentLine.startsWith("IP Policy ") ) {
		// Token 2 of "IP Policy pl1" is the list name "pl1".
		String[] theLine = strCurrentLine.split(" ");
		String policyList = theLine[2];
		// A new list header flushes the pending rule into the previous list and that list into
		// plConfig. Resetting rule keeps it from being added again to the new list.
		if ( pl != null ) {
		    if ( rule != null ) {
			pl.addContainer(rule);
		    }
		    plConfig.addContainer(pl);
		    rule = null;
		}

		pl = new SmgtObjectUnsortedImpl(policyList,
						"policy-list");
	    }

	    //if info about the policy: attributes:
	    //  Classifier control list:
	    if ( strCurrentLine.
		 toLowerCase().
		 startsWith("classifier control list:") ) {
		String[] theLine = strCurrentLine.split(" ");
		// For "Classifier control list: c1, precedence 100" token 3 is "c1,", which loses its
		// trailing comma to give "c1".
		String strPolicyRule = theLine[3].trim();

		if (strPolicyRule.endsWith(","))
		    strPolicyRule = strPolicyRule.substring(0, (strPolicyRule.length()-1));

		// Adds the previous rule of this list before starting a new one, so each rule is added
		// once.
		if ( rule != null ) {
		    pl.addContainer(rule);
		}
		rule = new SmgtObjectUnsortedImpl(strPolicyRule, "PolicyRule");

                String strPrecedence = null;

                // get Precedence
                int precIndex = strCurrentLine.indexOf("precedence ");

                if (precIndex != -1)
                {
                    // Everything after the first "precedence " is taken, giving "100" for the
                    // example line; without that word no precedence attribute is set.
                    strPrecedence = strCurrentLine.substring(precIndex+"precedence ".length(), strCurrentLine.length() );
                    rule.addAttribute("precedence", strPrecedence);
                }

		//the following lines hold the rule's actions
		policyRuleProcessingMode = true;
	    }

	}

	// Flushes the last rule and list, which no later header added.
	if ( rule != null ) {
	    pl.addContainer(rule);
	}

	if ( pl != null )
	{
	    plConfig.addContainer(pl);
	}

	debug.println(plConfig.toXml());
	return plConfig;
    }

    public String getInXML(String theWorkingData)
    {
	boolean firstTimeFlag = true;
	boolean policyRuleProcessingMode = false;
	// Prefix checks here are case-sensitive, unlike the lowercased ones in getSmgtObject.
	String[] theDataArray = theWorkingData.split("\n");

        StringBuffer theXmlData = new StringBuffer();
        theXmlData.append("<body>\n");
        theXmlData.append
	    ("<container-class name='default' type='Policy-List-Config'>\n");

	String strCurrentLine = null;
	for ( int i= 0; i < theDataArray.length; i++) {
	    strCurrentLine = theDataArray[i];
	    strCurrentLine = strCurrentLine.trim();

	    //each line of the rule becomes an action attribute
	    if (policyRuleProcessingMode) {
		// Each action line, rate-limit-profile lines included, gets its own action attribute
		// element.
		theXmlData.append("  <attribute name='action'>\n");
		theXmlData.append("   <value>" + strCurrentLine +
				  "</value>\n");
		theXmlData.append("  </attribute>\n");
		if ( (i+1) < theDataArray.length ) {
		    String nextLine = theDataArray[i+1].trim();
		    if ( nextLine.equals("") ||
			 nextLine.startsWith("Classifier control list:") ) {
			policyRuleProcessingMode = false;
			// Closes the PolicyRule container when its action block ends.
			theXmlData.append("</container-class>\n");

		    }
		}
	    }

	    //information about IP Policy List
	    if ( strCurrentLine.startsWith("IP Policy ") ) {
		// Closes the previous policy-list container; firstTimeFlag turns false once any list has
		// opened.
		if ( !firstTimeFlag ) {
		    theXmlData.append("</container-class>\n");
		}
		firstTimeFlag = false;
		String[] theLine = strCurrentLine.split(" ");
		String policyList = theLine[2];
		theXmlData.append
		    ("<container-class name='" +
		     policyList +
		     "' type='policy-list'>\n");
	    }
	    if ( strCurrentLine.startsWith("Classifier control list:") ) {
		String[] theLine = strCurrentLine.split(" ");
		String strPolicyRule = theLine[3].trim();
		if (strPolicyRule.endsWith(","))
		    strPolicyRule =
			strPolicyRule.substring
			(0, (strPolicyRule.length()-1));

		// Precedence is token 5 by position, "100" for "Classifier control list: c1, precedence
		// 100"; a shorter line throws ArrayIndexOutOfBoundsException.
		String strPrecedence = theLine[5];
		String strNextLine = ( (i+1) < theDataArray.length ) ?
		    (theDataArray[i+1]).trim() : "";

		theXmlData.append
		    (" <container-class name='"+
		     strPolicyRule +
		     "' type='PolicyRule'>\n");
		theXmlData.append("  <attribute name='name'>\n");
		theXmlData.append("   <value>" +
				  strPolicyRule +
				  "</value>\n");
		theXmlData.append("  </attribute>\n");
		theXmlData.append("  <attribute name='precedence'>\n");
		theXmlData.append("   <value>" +
				  strPrecedence +
				  "</value>\n");
		theXmlData.append("  </attribute>\n");

		//the following lines hold the rule's actions
		policyRuleProcessingMode = true;
	    }

	} //end for
	// Closes a PolicyRule container still open at the end of the text.
	if ( policyRuleProcessingMode ) {
	    theXmlData.append("</container-class>\n");
	}
	if ( !firstTimeFlag ) {
	    //if not first time in then close the previous
	    theXmlData.append("</container-class>\n");
	}
	theXmlData.append("</container-class>\n");
	theXmlData.append("</body>\n");
	firstTimeFlag = true;
	return theXmlData.toString();
    }
}
