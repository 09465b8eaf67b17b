package net.jalnero.smgt.sae.util;

import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

/**
 * Parses user and domain names out of login names by configured regular expressions.
 */
public class LoginNameParser implements Component {

    /**
     * All regular expressions for user name parsing are defined by properties as follows:
     * 
     *    LoginName.parser.[PRIORITY].[GROUP][.BRANCH] = [REGEXP]
     * 
     *    where [PRIORITY] - is a priority of the this check. 0 is the highest priority. 
     *          For example if the first rule does not match the login name other rules will be checked
     *          in order of thei priority: 1, 2, 3,...
     * 
     *          - [GROUP] number in the regexp red expression for the user name 
     *          - [BRANCH] (optional) number in the regexp red expression  for the domain name 
     *
     *          [GROUP] = 0 means no user name to be returned
     *          If 0 < [GROUP] <= #groups then the match of the [GROUP]'s pattern will be returned
     *          Same applies to the [BRANCH] with the default = 0
     *
     * 
     * Example:
     * 
     *  Two rules for search first for user@domain, then for the domain\\user patterns.
     *  LoginName.parser.0.1.2 = ([^@]+)@([^@]+)
     *  LoginName.parser.1.2.1 = ([A-Za-z][A-Za-z0-9]*)\\\\([A-Za-z0-9\\.\\-]+)

     */

    public static final String PARSER_KEY_PREFIX = "LoginName.parser.";
    /**
     * Component registry key for access to this component's instance.
     */
    public static final String COMPONENT_KEY = "LoginNameParser.component";   

    /**
     * Module level logger
     */
    private static LogWriter LOG =
        LogWriter.getLogWriter("LoginNameParser", (byte) 50);
    
    /**
     * Registry link to the component instance
     */
    private static Map componentRegistry;
    
    /**
     * Rules SortedSet list in the order of priorities
     */
    private SortedSet rules; 


    /**
     * Keeps a login name regex pattern and the groups to extract from it
     */
    private static class PatternRule implements Comparable {
        Pattern pattern;

	int userGroup;		// -- group # of the user name 
	int domainGroup;	// -- group # of the domain name 
	
	int priority;

	public int compareTo(Object obj) {
	    
	    int p = ((PatternRule)obj).priority;
	    
	    if (this.priority == p) return 0;
	    else if (this.priority < p) return -1;
	    else return 1;
	}

	String extractUser(String name) {
	    return extractGroup(name, userGroup);
	}

	String extractDomain(String name) {
	    return extractGroup(name, domainGroup);
	}

	private final String extractGroup(String name, int group) {
	    Matcher m = pattern.matcher(name);
	    if (m.matches()) {
		if (group == 0) return "";
		if (group == -1 || group > m.groupCount()) {
		    return null;
		}
		else {
		    return m.group(group);
		}
	    }

	    return null;
	}
	
	PatternRule(int priorty, int usrGroup, int domGroup, Pattern p)
	{
	    this.priority = priorty;
	    this.userGroup = usrGroup;
	    this.domainGroup = domGroup;
	    this.pattern = p;
	}
    }


    /**
     * Singleton method to access this component info
     */
    public static LoginNameParser getInstance(){
        return (LoginNameParser) componentRegistry.get(COMPONENT_KEY);
    }

    /**
     * Searches the loginName in the list of the registered patterns by priority
     * and returns the user name.
     * return null if no match found.
     */
    public String parseUserName(String loginName) {
        if (loginName == null) return null;

        String userName = null;

        Iterator itr = rules.iterator();
        while (itr.hasNext()) {
            PatternRule rule = (PatternRule)itr.next();
            if ((userName = rule.extractUser(loginName)) != null) {
                return userName;
            }
        }

        return null;
    }

    /**
     * Searches the loginName in the list of the registered patterns by priority
     * and returns the domain name of the loginName. 
     * return null if no match found
     */
    public String parseDomainName(String loginName) {
        if (loginName == null) {
            return null;
        }
        String domainName = null;

        Iterator itr = rules.iterator();
        while (itr.hasNext()) {
            PatternRule rule = (PatternRule)itr.next();
            if ((domainName = rule.extractDomain(loginName)) != null) {
                return domainName;
            }
        }

        return null;
    }

    /**
     * Component API
     */
    public void init(Properties properties, Map componentRegistry)
            throws ConfigurationException {
        rules = parseRules(properties);

        // register ourself
        componentRegistry.put(COMPONENT_KEY, this);
        this.componentRegistry = componentRegistry; // Need this for singleton
                                                    // method.

    }

    public void reconfigure(Properties properties, Map componentRegistry)
            throws ConfigurationException {
        // Put in a reconfigured instance of the component.
        TreeSet newRules = parseRules(properties);
        componentRegistry.put(COMPONENT_KEY, new LoginNameParser(newRules));

    }

    public void activate(Map componentRegistry) {
    }

    public boolean isActive() {
        return true;
    }

    public void shutdown(Map componentRegistry) {
    }

    public String getName() {
        return "Login Name Parser";
    }

    /**
     * Parses the set of the parrules from properties
     */
    private static final TreeSet parseRules(Properties rules) throws ConfigurationException {

        TreeSet ruleSet = new TreeSet();

        if (rules.size()==0) {
            throw new ConfigurationException("No valid expression input. The format should be " +
					     PARSER_KEY_PREFIX +
					     "number.usergroup[.domaingroup] = regular expression");
        }

        // parse rule set from Properties
        for (Iterator itr = rules.keySet().iterator(); itr.hasNext();) {

            String key = (String) itr.next();
            String rule = rules.getProperty(key);
	
            int priority = 0;
            int userGroup = 0;
            int domainGroup = 0;
    
            StringTokenizer keys = new StringTokenizer(key.startsWith(PARSER_KEY_PREFIX)
                    ? key.substring(PARSER_KEY_PREFIX.length()) : key, ".");
            int size = keys.countTokens();
	    
            if (size < 2 || size > 3) {   // we do not understand this key
                throw new ConfigurationException("Wrong domain parser configuration: " + key + "= " + rule);
            }

            String pr = (String)keys.nextElement();
            String ug = (String)keys.nextElement();
	    String dg = keys.hasMoreElements() ? (String)keys.nextElement() : "0"; //default
            	
            try {
                priority = Integer.parseInt(pr);
                userGroup = Integer.parseInt(ug);
                domainGroup = Integer.parseInt(dg);
 
		Pattern pattern = Pattern.compile(rule);
		ruleSet.add(new PatternRule(priority, userGroup, domainGroup, pattern));

            }catch (NumberFormatException nfe) {
                throw new ConfigurationException("Wrong login name parser definition: " + key, nfe);
            }catch (PatternSyntaxException pse){
		throw new ConfigurationException("Wrong login name parser syntax: " + rule + ": " + pse.getMessage(), pse);
	    }
        }
        return ruleSet;
    }

    /**
     * A blank object for callers that are not managed by the component factory.
     */
    public LoginNameParser() {
    }
        
    /**
     * A private method for constructing copies for reconfiguration.
     */
    private LoginNameParser(TreeSet rules) {
        this.rules = rules;
    }

    /**
     * Constructs a new LoginNameParser object from the specified rules string.
     *
     * @param policy The login name parser rules in properties format
     *
     * @exception <code>SSG_Exception</code> Thrown if the specified string
     *            cannot be parsed
     */
    public LoginNameParser(String policy)
            throws SSG_Exception {
        Properties props = new Properties();
        try {
            props.load(new StringBufferInputStream(policy));
        } catch (IOException e) {
            throw new AssertionError(e.getMessage());
        }
        
        // Parse the specified properties.
        try {
            rules = parseRules(props);
        } catch (ConfigurationException e) {
            throw new SSG_Exception(e.getMessage());
        }
        
    }


}
