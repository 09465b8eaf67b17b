package net.jalnero.smgt.policy.eng.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectUnsortedImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.dcom.DcomException;
import net.jalnero.smgt.dcom.session.SessionUri;
import net.jalnero.smgt.dcom.session.TelnetSession;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.eng.dtrans.ClassifierListDetailedTranslator;
import net.jalnero.smgt.policy.eng.dtrans.IpInterfaceTranslator;
import net.jalnero.smgt.policy.eng.dtrans.PolicyListTranslator;
import net.jalnero.smgt.policy.eng.dtrans.RateLimitProfileTranslator;

import org.w3c.dom.Document;

/**
 * Reads one interface's state from a router over telnet, together with its policy lists,
 * classifier lists and rate limit profiles, and builds an object tree from it. The tree can be
 * written to an XML file, loaded back and compared with another tree.
 */
public class JunoseDevice {

    private static LogWriter debug = LogWriter.getLogWriter(JunoseDevice.class.getSimpleName(), (byte) 10);
    private static LogWriter logger = LogWriter.getLogWriter(JunoseDevice.class.getSimpleName(), (byte) 20);
    private static LogWriter error = LogWriter.getLogWriter(JunoseDevice.class.getSimpleName(), (byte) 90);
    
    /**
     * Objects given this tag are rebuilt as SmgtObjectImpl when loaded; the constructor's mapping
     * binds the tag to that class.
     */
    private static String SORTED_CONTAINER_TAG = "sorted-container-class";
    public TelnetSession telnetSession;
    
    // Cache of classifier lists already read from the router, keyed by name
    public Map routerObjReg = new HashMap();

    /**
     * Set in the constructor and used by writeObject and loadObject, so both share the same class
     * mapping.
     */
    private GenericFactory factory;
    
   //
    // Sets Up Telnet Session
    //
    public TelnetSession setupTelnetSession(String routerName, int port)
    {
        // Any failure is logged, an opened session closed and null returned, so callers get no exception.
        TelnetSession myRouterSession = null;
        try {	
            // Create a telnetSession element which we will use later on to connect
            // to the routers as needed.
            myRouterSession = new TelnetSession();
            
            // Set up the prompt used while opening the session.
            myRouterSession.setPrompt(">");
            
            // Set up the connection, and open up a session with the given values
            String connectionUri = new StringBuffer("telnet://")
                .append(routerName)
                .append(':')
                .append(port)
                .append('/').toString();
            myRouterSession.setConnectionUri(new SessionUri(connectionUri));
            myRouterSession.openSession();

            // Once the session is open, commands wait for "#", the prompt shown after "enable".
            myRouterSession.setPrompt("#");

            String theResult = myRouterSession.sendCommand("enable");
            // Both replies are discarded; only the prompt exchange matters here.
            theResult = myRouterSession.sendCommand("terminal length 500");
	  
	    debug.println(new StringBuffer("Telnet Session Established to Device: ").append(routerName).toString());
	    debug.println("");

            return myRouterSession;
        }
        catch ( Exception e ) {
            error.println("Could not setupTelnetSession", e );
            try {
                if (myRouterSession != null) myRouterSession.closeSession();
            } catch (DcomException ce) {
                error.println("Could not close session", ce);
            }
            return null;
        }
    }
	
    //
    //This method will go to the router and execute a show command
    //from IP Interface, and then parsing out all of the pertinent values
    //from the reply.  This method returns a single interface object.
    //
    public SmgtObject getInterfaceInfo(TelnetSession theSession, String strInterfaceName) {
        // A blank or whitespace-only name asks for every interface. A null name throws
        // NullPointerException, which is not caught because only DcomException is handled. Null is
        // returned when the command fails.
        try {
            String strResult = null;

            // Go to the router to get a reportback of all the interfaces,
            // or of the given one only.
            if (strInterfaceName.trim().equals("")) {
                strResult = theSession.sendCommand("show ip interface");
            } else {
                strResult = theSession.sendCommand(new StringBuffer("show ip interface ").append(strInterfaceName).toString());
            }

            // Now, instantiate an interface object with the return values.
            IpInterfaceTranslator iit = new IpInterfaceTranslator();
            return iit.getSmgtObject(strResult);
        }
        catch ( DcomException e ) {
            error.println("Could not getInterfaceInfo", e );
            return null;
        }
    }

    //
    //This method will retrieve the details of a classifier list, reusing
    //a previously retrieved one of the same name.
    //
    public SmgtObject getClassifierInfo(SmgtObject clConfig, TelnetSession theSession, String strClassifierListConfigName) {
        try {
            // A name read before is served from the cache without contacting the router, even if
            // the session or clConfig differs. A stored null counts as a miss.
            SmgtObject clacl = (SmgtObject)routerObjReg.get(strClassifierListConfigName);
            if (clacl != null) {
                return clacl;
            }
            
            String strResult = null;

            // Go to the router to get a reportback of the list.
            if (strClassifierListConfigName.trim().equals("")) {
                // A blank name asks for every list, and the command keeps its trailing space.
                strResult = theSession.sendCommand("show classifier-list detailed ");
            } else {
                strResult = theSession.sendCommand(new StringBuffer("show classifier-list ")
                        .append(strClassifierListConfigName).append(" detailed").toString());
            }

            // Now, instantiate a classifier list object.
            ClassifierListDetailedTranslator cldt = new ClassifierListDetailedTranslator();
            clacl = cldt.getSmgtObject(clConfig, strResult);
            // Nothing in this class removes entries, so they last as long as this instance.
            routerObjReg.put(strClassifierListConfigName, clacl);
            return clacl;
        }
        catch ( DcomException e ) {
            error.println("Could not getInterfaceInfo", e );
            return null;
        }
    }
    
    //
    //This method will go to the router and execute a show command
    //from PolicyList, and then parsing out all of the pertinent values
    //from the reply.  This method returns a single PolicyList object.
    //
    public SmgtObject getPoliciesInfo(SmgtObject plConfig, TelnetSession theSession, String strPolicyName) {
        // Like getInterfaceInfo, a blank name asks for all lists and a DcomException yields null.
        try {
            PolicyListTranslator plt = new PolicyListTranslator();
            String strResult = null;

            // Go to the router to get a reportback of all the policies,
            // or of the given one only.
            if (strPolicyName.trim().equals("")) {
                strResult = theSession.sendCommand("show policy-list ");
            } else {
                strResult = theSession.sendCommand(new StringBuffer("show policy-list ").append(strPolicyName).toString());
            }
            return plt.getSmgtObject(plConfig, strResult);
        }
        catch ( DcomException e ) {
            error.println("Could not getPoliciesInfo", e );
            return null;
        }
    }
    
    //
    //This method will go to the router and execute a show command
    //for the given rate limit profile, and then parse the reply into
    //a rate limit profile object.
    //
    public SmgtObject getRateLimitInfo(SmgtObject rlConfig, TelnetSession theSession, String strRateLimitName) {
        try {
            RateLimitProfileTranslator rlt = new RateLimitProfileTranslator();
            String strResult = null;

            // Go to the router to get a reportback of the rate limit profile.
            strResult = theSession.sendCommand(new StringBuffer("show rate-limit-profile ").append(strRateLimitName).toString());
            return rlt.getSmgtObject(rlConfig, strResult);
        }
        catch ( DcomException e ) {
            error.println("Could not getRateLimitInfo", e );
            return null;
        }
    }
	
    //
    // This method takes in an Interface fully qualified object, and returns
    // a list of the Policy objects currently attached to it.
    //
    public List getPoliciesFromInterface(SmgtObject theInterfaceObj) {
        // Every container of the interface is taken as a policy, with no type check. Each one must
        // be an SmgtObjectUnsortedImpl or the cast throws ClassCastException.
        ArrayList thePoliciesList = new ArrayList();
        List theClassifiers = theInterfaceObj.getContainerClasses();
        SmgtObjectUnsortedImpl theCurrentContainer = null;

        debug.println("We have the following policies for this Interface:"); 
	
        for (int i = 0; i < theClassifiers.size(); i++) {
            theCurrentContainer = (SmgtObjectUnsortedImpl)theClassifiers.get(i);
            thePoliciesList.add(theCurrentContainer);
            debug.println(new StringBuffer("Name: ").append(theCurrentContainer.getName()).toString()); 
        }

        return thePoliciesList;
    }

    //
    // This method takes in a Policy List fully qualified object, and returns
    // a list of the PolicyRule objects included with it. 
    //
    public List getClassifierListFromPolicyList(SmgtObject thePolicyListObj){
        ArrayList theClassiferList = new ArrayList();
        List theRealClassifiers = thePolicyListObj.getContainerClasses();
        SmgtObjectUnsortedImpl theCurrentContainer = null;

        for (int i = 0; i < theRealClassifiers.size(); i++) {
            theCurrentContainer = (SmgtObjectUnsortedImpl)theRealClassifiers.get(i);
            // Only children of type "PolicyRule" are kept; other children are skipped silently.
            if (theCurrentContainer.getType().equals("PolicyRule")) {
                theClassiferList.add(theCurrentContainer);
                debug.println(new StringBuffer("Name::::").append(theCurrentContainer.getName()).toString());
            }
        }
        return theClassiferList;
    }

    //
    //This method will write the complete object as XML to a given file,
    //wrapped in the mapping's root tag.
    //
    public void writeObject(String filename, SmgtObject result) {
        try {

            // The file holds the mapping's root tag wrapped around the object's XML, which is the
            // form loadObject reads back.
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));

            out.write(new StringBuffer("<").append(factory.getMapping().getRootTag()).append('>')
                    .append(DataManipulationServiceImpl.getInstance().getAsXml(result,
                            factory.getMapping()))
                            .append("</").append(factory.getMapping().getRootTag()).append('>')
                            .toString());
            
            out.close();
        }
        catch (IOException e) { 
            error.println(new StringBuffer("An IO Exception occurred when writing to" 
                         + "file ").append(filename).toString()     );
            // Failures are only logged; any older or partly written file is removed so it is not read back.
            e.printStackTrace();
            new File(filename).delete();
        }

    }

    //
    //This method will load an object from the given file.  Use this method
    //with the writeObject method to create a persistent file to run offline testing.
    //
    public SmgtObject loadObject(String filename) {
	
        try { 
              BufferedReader in = new BufferedReader(new FileReader(filename));
              StringBuffer sb = new StringBuffer();
   
              String str;
              // readLine drops line breaks, so lines are joined with nothing between them.
              // "<a>\n<b/>" becomes "<a><b/>".
              while ((str = in.readLine()) != null) {
                  sb.append(str);
              }
              in.close();
             
              Document xmlDoc = XmlJavaParsingUtilities.createDOMDocument(sb.toString(), false);
              return factory.createSmgtObject(xmlDoc);
        }

        catch (IOException e) {
             error.println(new StringBuffer("Error reading from file ").append(filename).toString());
             error.println( e.toString());
             e.printStackTrace();
        }
        catch (Exception e) {
            error.println(new StringBuffer("Exception creating XML document: ").append(e.toString()).toString());
            e.printStackTrace();
        }
        // Null is returned on any read or parse failure.
        return null;
    }
    
    //
    // Sets the same temporary name on both objects.
    //
    public void reportDiff(SmgtObject obj1, SmgtObject obj2, String tempName) {
        obj1.setName(tempName);
        obj2.setName(tempName);
    }

    /**
     * Finds the name of the first object in nameContainer whose attribute attrName
     * has the value attrValue, and returns the object of the given type with that
     * name from objectContainer, or null.
     */
    private final SmgtObject getSmgtObject(SmgtObject nameContainer, String attrName, String attrValue,
            SmgtObject objectContainer, String type) {
        
        String name = null;
        // The loop stops at the first match because it also checks that name is still null. Every
        // child must carry attrName with at least one value, or the lookup throws.
        for (Iterator it = nameContainer.getContainerClasses().iterator(); it.hasNext() && name == null;) {
            SmgtObject obj = (SmgtObject)it.next();
            if (attrValue.equals(obj.getAttribute(attrName).getValues().get(0))) {
                name = obj.getName();
            }
        }

        if (name == null) {
            return null;
        }
        // A match needs both the type and the name; the first one found is returned.
        for (Iterator it = objectContainer.getContainerClasses().iterator(); it.hasNext();) {
            SmgtObject obj = (SmgtObject)it.next();
            if (obj.getType().equals(type) && obj.getName().equals(name)) {
                return obj;
            }
        }
        
        return null;
    }
    
    /**
     * Report difference in the policy list.
     * 
     * @param result1
     * @param result2
     */
    public boolean reportPlDiff(SmgtObject result1, SmgtObject result2, 
            SmgtObject if1, SmgtObject if2, String direction) {
        // On each interface, finds the child whose "direction" equals the given direction. The
        // policy list of that name is then taken from the first "default" Policy-List-Config of
        // the matching result, and the two lists are diffed. Each result must contain at least one
        // such config, or get(0) throws.
        boolean result;
        // Presume that there is only one configuration. We can't find it by name 
        // Since it is "default"
        List l = result1.getContainerClasses("default", "Policy-List-Config");
        SmgtObjectUnsortedImpl pl1 = (SmgtObjectUnsortedImpl)getSmgtObject(if1, "direction", 
                direction, (SmgtObject)l.get(0), "policy-list");
        l = result2.getContainerClasses("default", "Policy-List-Config");
        SmgtObjectUnsortedImpl pl2 = (SmgtObjectUnsortedImpl)getSmgtObject(if2, "direction", 
                direction, (SmgtObject)l.get(0), "policy-list");
        if (pl1 == null || pl2 == null) {
            logger.println(new StringBuffer().append(direction).append(" Policy lists are ")
                    .append(pl1 == pl2 ? "EQUAL." : "NOT EQUAL.").toString());
            return pl1 == pl2;
        }
        
        // The diff container's name comes from the direction, so "input" gives "inputPlDiff".
        SmgtObject plDiff = GenericFactory.eINSTANCE.createSmgtObject();
        plDiff.setName(new StringBuffer().append(direction).append("PlDiff").toString());
        plDiff.setType("policy-list");
        pl1.diff(plDiff, pl2, false);

        logger.println(new StringBuffer().append(direction).append(" Policy lists diff result:\n").append(plDiff.toXml()).toString());
        // The diff places its outcome as the first child of plDiff, and isEqual on that child
        // decides the result.
        SmgtObject diffRes = (SmgtObject)plDiff.getContainerClasses().get(0);
        if (SmgtObjectUnsortedImpl.isEqual(diffRes)) {
            logger.println(new StringBuffer().append(direction).append(" Policy lists are EQUAL.").toString());
            result = true;
        } else {
            logger.println(new StringBuffer().append(direction).append(" Policy lists are NOT EQUAL.").toString());
            result = false;
        }
        return result;
    }
    
    /**
     * Returns true only when the QoS profile names match and both the input and output policy
     * lists compare equal. Only the first interface under the first "default" Interface-Config of
     * each result is compared.
     */
    public boolean reportInterfaceDiff(SmgtObject result1, SmgtObject result2) {
        
        String qosProfileName1 = null;
        String qosProfileName2 = null;
        
        boolean qosProfile;
        
        SmgtObject obj1 = (SmgtObject)result1.getContainerClasses("default", "Interface-Config").get(0);
        SmgtObject if1 = (SmgtObject)obj1.getContainerClasses().get(0);
        SmgtObject obj2 = (SmgtObject)result2.getContainerClasses("default", "Interface-Config").get(0);
        SmgtObject if2 = (SmgtObject)obj2.getContainerClasses().get(0);
        
            try {
                // A missing attribute raises NullPointerException, which is caught and treated as
                // "no profile". An empty value list throws IndexOutOfBoundsException, which is not
                // caught.
                qosProfileName1 = if1.getAttribute("QosProfile").getValues().get(0).toString();
            } catch (NullPointerException e) {
                // just do nothing
            }
            try {
                qosProfileName2 = if2.getAttribute("QosProfile").getValues().get(0).toString();
            } catch (NullPointerException e) {
                // just do nothing
            }
            
            // Two absent profiles count as equal, and one absent profile counts as unequal.
            if (qosProfileName1 == null && qosProfileName2 == null) {
                qosProfile = true;
            } else {
                if (qosProfileName1 != null && qosProfileName2 != null) {
                    if (qosProfileName1.equals(qosProfileName2)) {
                        qosProfile = true;
                    } else {
                        qosProfile = false;
                    }
                } else {
                    qosProfile = false;
                }
            }
            
            if (!qosProfile) {
                logger.println(new StringBuffer("Qos Profile Names on interface were NOT EQUAL.\nFirst was ").append(
                        qosProfileName1).append("\nSecond was ").append(qosProfileName2).toString());
            }
            // Now compare the input and output policy lists
            boolean ingressPL = reportPlDiff(result1, result2, if1, if2, "input");
            // Output is compared even when input already differs, so both directions are always
            // logged.
            boolean egressPL = reportPlDiff(result1, result2, if1, if2, "output");
            boolean result = false;
            if (ingressPL && egressPL) {
                result = true;
            }
            
            logger.println(new StringBuffer("Policies on interface was ")
                             .append(result? "": "NOT").append(" EQUAL").toString());
            boolean equal = false;
            if (result && qosProfile) {
                equal = true;
            }
            return equal;
    }
    
    //
    // Collect data for test runs.
    //
    public SmgtObject collectObjects(TelnetSession myRouterSession, String interfaceName) {
        
            SmgtObject result = null;
            try {
                // The result holds the interface config, the policy list config and the classifier
                // list config. rlConfig is never added to the result; fetched rate limit profiles
                // are attached under their rules instead. Any exception is printed, and whatever
                // was filled in so far is returned.
                result = new SmgtObjectUnsortedImpl("result", "interfaceInfo");
                JunoseDevice theDemo = this;
                debug.println("The details of the given Interface:");
                debug.println("");
                SmgtObject theInterfaceConfig = theDemo.getInterfaceInfo(myRouterSession, interfaceName);
                SmgtObject theInterface = (SmgtObject)theInterfaceConfig.getContainerClasses().get(0);
                
                result.addContainer(theInterfaceConfig);
        
                List thePolicies = theDemo.getPoliciesFromInterface(theInterface);

                String strCurrentPolicyName = null;
        
                SmgtObject theCurrentSmgtObject = null;
                
	    
                // Only the policy list config is tagged as sorted, so on reload it comes back as
                // SmgtObjectImpl, the same class it has here.
                SmgtObject plConfig = new SmgtObjectImpl("default", "Policy-List-Config");
                plConfig.setTag(SORTED_CONTAINER_TAG);
                SmgtObject clConfig = new SmgtObjectUnsortedImpl("default", "Classifier-List-Config");
                SmgtObject rlConfig = new SmgtObjectUnsortedImpl("default", "Rate-Limit-Config");
        
                for (int i = 0; i < thePolicies.size(); i++ ) {
                    // Get the object for the current policy
                    theCurrentSmgtObject = (SmgtObject) thePolicies.get(i);
                    strCurrentPolicyName = theCurrentSmgtObject.getName();
                              
                       // Find out the details of the Policy if it exists
                    
                       SmgtObject plRoot = theDemo.getPoliciesInfo(plConfig, myRouterSession, 
                                                              strCurrentPolicyName);
                       debug.println(new StringBuffer("The Policy List details for Policy: ")
                                                    .append(strCurrentPolicyName).toString());
                       debug.println("");
                       debug.println(plRoot.toXml());
                        
                       // The policy list is looked up by the policy's own name with type
                       // "policy-list", and the first match is used.
                       List l = plRoot.getContainerClasses(strCurrentPolicyName, "policy-list");
                       SmgtObjectUnsortedImpl plObject = (SmgtObjectUnsortedImpl) l.get(0);
                       
                       // Get Policy Rules from the Policy List
                        List policyRules = plObject.getContainerClasses();
                        String strCurrentPolicyRuleName = null;
                        SmgtObject theCurrentRuleSmgtObject = null;
                        for (int r = 0; r < policyRules.size(); r++) {
                            
                            // Get the object for the current policy rule
                            theCurrentRuleSmgtObject = (SmgtObject) policyRules.get(r);
                            plObject.removeContainer(theCurrentRuleSmgtObject);
                            
                            String strCurrentRateLimitName = null;
                            SmgtObject theCurrentRateLimitSmgtObject = null;
                            
                            // Get all the rate-limit profiles from the policy rule
                            List rateLimitActions = theCurrentRuleSmgtObject.getContainerClasses();
                            for (int rl = 0; rl < rateLimitActions.size(); rl++) {
                                // Get the object for the current rate limit profile
                                theCurrentRateLimitSmgtObject = (SmgtObject)rateLimitActions.get(rl);
                                strCurrentRateLimitName = theCurrentRateLimitSmgtObject.getName();
                                
                                // Find out the details of the rate limit profile if it exists
                                SmgtObject rateLimit = theDemo.getRateLimitInfo(rlConfig, myRouterSession, 
                                                                       strCurrentRateLimitName);
                                theCurrentRuleSmgtObject.addContainer(rateLimit);
                            }
                            
                            // Add the new classifier list to the policy rule
                            strCurrentPolicyRuleName = theCurrentRuleSmgtObject.getName();
                                    
                                   // Find out the details of the classifierlist if it exists
                            SmgtObject clacl = theDemo.getClassifierInfo(clConfig, myRouterSession, 
                                                               strCurrentPolicyRuleName);
                            
                            if (clacl == null) { error.println(new StringBuffer("Clacl ")
                                                               .append(strCurrentPolicyRuleName)
                                                               .append(" was null.").toString()); }
                            if (clacl != null) {
                                theCurrentRuleSmgtObject.addContainer(clacl);
                            }
                                   
                            // Add the new Policy Rule to the Policy List
                            plObject.addContainer(theCurrentRuleSmgtObject);
                            debug.println(new StringBuffer("The Classifier List for Policy Rule: ")
                                                            .append(strCurrentPolicyRuleName).toString());
                            debug.println("");
                            if (clacl != null) {
                                debug.println(clacl.toXml());
                            }
                         }
                    }
                    result.addContainer(plConfig);
                    result.addContainer(clConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return result;
         }

    public static void main(String[] args) {
        try {
            JunoseDevice theDemo = new JunoseDevice();
            // Port 23 is the standard telnet port.
            theDemo.executeSampleUsage("router.example", 23, "FastEthernet2/7");
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public static void mainOrig(String[] args) {
    }

    public void executeSampleUsage(String deviceAddress, int port, String intefaceName) {
        try {
            telnetSession = setupTelnetSession(deviceAddress, port);
            if (telnetSession == null) {
                return;
            }
            try {
            // Collects, writes, reloads and then compares the tree with its own reloaded copy.
            // This checks that writing and loading keep the tree intact.
            SmgtObject cfgFirst = collectObjects(telnetSession, intefaceName);
            debug.println(cfgFirst.toXml());
            String filename = "x:/umc_src/router.xml";    
            writeObject(filename, cfgFirst);
            SmgtObject cfgSecond = loadObject(filename);
            if (cfgSecond != null) {
                reportInterfaceDiff(cfgFirst, cfgSecond);
            }
            } finally {
            debug.println("Execute 'disable'");
            telnetSession.setPrompt(">");
            telnetSession.closeSession();
            }

            debug.println("Telnet Session Closed");
        }
        catch ( DcomException e ) {
            error.println("Excecution error.", e );
        }
    }

    /**
     * The root tag is "body". Containers load as SmgtObjectUnsortedImpl by default, and those
     * tagged SORTED_CONTAINER_TAG load as SmgtObjectImpl.
     */
    public JunoseDevice() {
        Properties props = new Properties();
        props.setProperty("container-class", SmgtObjectUnsortedImpl.class.getName());
        props.setProperty(SORTED_CONTAINER_TAG, SmgtObjectImpl.class.getName());
        SmgtXmlMapping aMapping = new SmgtXmlMapping("body", props);
        factory = GenericFactory.eINSTANCE.getFactory(aMapping);
    }
}
