package net.jalnero.smgt.gateway.nic.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.gateway.nic.NicConstants;
import net.jalnero.smgt.gateway.nic.NicUtil;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;

/**
 *A utility class for NIC Agents
 *
 */
public class AgentUtil extends NicUtil implements AgentConstants, NicConstants { 

	/**
	 * Returns a list of all servers to push to (which domain aRealm)
	 * specified in a given configuration held aConfig.
	 * @param aRealm The realm for which the list of servers is being retrieved.
	 * @param aConfig The configuration of the given agent.
	 * @return A list of string representing servers to push to.
	 * The items in the list are names of the form /.../realm/hostname. E.g.,
	 * /corp/site/host.
	 */
	public static List getServersToPush(String aRealm, Properties aConfig) {
		// A null list from the property is passed straight back, so callers must handle null as
		// well as an empty list.
		List l = readDelimitedProperty(aConfig.getProperty(AG_PUSHTOSERVER_PR),
			AG_DELIMETER);		
		if(l == null) return null; 
			// Entries are filtered in place through the iterator, so the returned list is the one
			// read from the property minus servers whose realm differs from aRealm.
			for(Iterator it = l.iterator(); it.hasNext(); ) {
				String server = it.next().toString();
				// aRealm must not be null, otherwise the first entry throws a
				// NullPointerException.
				if(!aRealm.equals(getRealmName(server))) {
					it.remove();
				}
			}
			return l;
	}
	

	/**
	 * Returns a list of all servers to push to.
	 * specified in a given configuration held aConfig.
	 * @param aConfig The configuration of the given agent.
	 * @return A list of string representing servers to push to.
	 * The items in the list are names of the form /.../hostname. E.g.,
	 * /corp/site/host.
	 */
	public static List getServersToPush(Properties aConfig) {
		return  readDelimitedProperty(aConfig.getProperty(AG_PUSHTOSERVER_PR),
			AG_DELIMETER);		
	}
	

	/**
	 * Returns a list of all roles defined to push to (pull as well) for a given realm specified 
	 * in a given configuration held aConfig. Only those roles which match the given realm
	 * will be returned.
	 * @param aRealm The realm for which the list of roles is being retrieved.
	 * Only roles which are for this realm will be returned.
	 * @param aConfig The configuration of the given agent.
	 * @return A list of string representing roles to push\pull to. This list does not
	 * contain the role scope . e.g.:. it might contain 'clusters' but not '/corp/site:clusters'.
	 */
	public static List getRolesToPush(String aRealm, Properties aConfig) {
		List scopedroles = readDelimitedProperty(aConfig.getProperty(AG_PUSHTOROLE_PR),
			AG_DELIMETER);

		if(scopedroles == null) return null;
		
		// Unlike the server variant, a new list is built; it is empty, not null, when no entry
		// matches aRealm.
		List roles = new ArrayList(3);
		
		String scrole = "";
		try {
			for(Iterator it = scopedroles.iterator(); it.hasNext();) {
				scrole = it.next().toString();
				// Each entry must have the form realm:role and is split at its first ':'. For
				// example, "/corp/site:clusters" with aRealm "/corp/site" adds "clusters". With no
				// ':' indexOf gives -1, substring throws, and the entry is reported as an
				// IllegalArgumentException.
				int index = scrole.indexOf(AG_ROLESCOPEDELIM);
				String realm = scrole.substring(0, index );
				if(aRealm.equals( realm ))  
					roles.add(scrole.substring(index+1));
			}
		} catch(IndexOutOfBoundsException x) {
			throw new IllegalArgumentException("Bad formated property "+scrole);
		}
		return roles;
	} 
	

	/**
	 * Returns a collection of strings that represent the realms for which servers/roles
	 * are pushed to. The servers and roles are defined in the configuration aConfig.
	 * @param aConfig The configuration of the given agent.
	 * @return A collection of strings representing realms relative to the pushtoServer
	 * and pushtoRole properties.
	 */
	public static Collection getRealmsToPush(Properties aConfig) {
		// The result is null only when neither pushtoRole nor pushtoServer is set, because the
		// server step creates the set only if servers exist.
		Set c = getRealmsFromRoles(aConfig);
		return addRealmsFromServers(c, aConfig);
	}	

/**
This helper method adds to the given realms collection (if needed create it)
all the realms it finds in the specified pushtoServer property.
Note that it does not verify that roles are define for the returned realms.
*/
	private final static Set addRealmsFromServers(Set realms, Properties aConfig) {
		List servers = readDelimitedProperty(aConfig.getProperty(AG_PUSHTOSERVER_PR),
			AG_DELIMETER);	
		if(servers == null) return realms;
		// The set is created only when there are servers, so a null set with no servers stays
		// null.
		if(realms == null) realms = new HashSet(5);
		
		String server = "";
		try {
			for(Iterator it = servers.iterator(); it.hasNext();) {
				server = (String)it.next();
				String realm = getRealmName(server);
				realms.add(realm);
			}
		} catch(IndexOutOfBoundsException x) {
			// The whole server list is reported, not the single entry that failed.
			throw new IllegalArgumentException("Bad formated property "+servers);
		}
		return realms;
	}

	
	/**
	 * Returns a set of strings that represent the realms for every role
	 * defined in the property pushtoRole in the configuration aConfig.
	 * @param aConfig The configuration of the given agent.
	 * @return A Set of strings representing realms relative to the pushtoRole
	 *
	 */
	public static Set getRealmsFromRoles(Properties aConfig) {
		List scopedroles = readDelimitedProperty(aConfig.getProperty(AG_PUSHTOROLE_PR),
			AG_DELIMETER);
		if(scopedroles == null) return null;
		
		HashSet realms = new HashSet(5);
		
		String scrole = "";
		try {
			for(Iterator it = scopedroles.iterator(); it.hasNext();) {
				scrole = it.next().toString();
				// This needs the same realm:role format as getRolesToPush, and duplicate realms
				// collapse in the set.
				String realm = scrole.substring(0, scrole.indexOf( AG_ROLESCOPEDELIM )  );
				realms.add(realm);

			}
		} catch(IndexOutOfBoundsException x) {
			throw new IllegalArgumentException("Bad formated property "+scrole);
		}
		return realms;
	} 
	
	/**
	*Returns the list of servers which are available within the realm aRealm
	*and whose role scope is aRole. 
	*@param aConfMan The configuratiojn manager used to obtain all available servers.
	*@param aRealm The realm name.
	*@param aRole The role scope of the required servers to be returned.
	*@return A list of server names which are contained within the given realm
	*		and have the role scope aRole.
    *@throws ConfigUnavailableException Thrown if the configuration manager aConfMan fails.
	*/
	public static List getAvailableServers(ConfigMgr aConfMan, String aRealm, String aRole) throws ConfigUnavailableException {
		// The group name is "/realms/" followed by the realm.
		Set servers = aConfMan.getGroupMembership(new StringBuffer("/realms/").append(aRealm).toString());
		// Half the member count is only an initial capacity; the list grows as needed.
		ArrayList svs = new ArrayList(servers.size()/2);
		for(Iterator it = servers.iterator(); it.hasNext(); ){
			String server = it.next().toString();
			Properties props = aConfMan.getConfig(server);
			// A server without a "role" property never matches. aRole must not be null.
			if(aRole.equals(props.getProperty("role"))) 
				svs.add(server);
		}	
		
		return svs;
	}
	
	/**
	* Returns the string representation of an integer IP address.
	* (E.g. output - "192.168.23.43")
	* @param ipAddress The integer IP address.
	* @return The "dot-notation" string representing the desired IP address.
	*/
	public static String intIpToStringIp(int ipAddress)
		{
			StringBuffer sb = new StringBuffer(15);
			sb.append(Integer.toString(ipAddress >>> 24 & 0xff)).append('.');  
			sb.append(Integer.toString(ipAddress >>> 16 & 0xff)).append('.');
			sb.append(Integer.toString(ipAddress >>> 8 & 0xff)).append('.');
			sb.append(Integer.toString(ipAddress & 0xff));
			return sb.toString();
		}
	
	/**
	 * Returns the value of the eventLifeExpectancy property in a properties
	 * object
	 * 
	 * @param aConfig The configuration to query. 
	 * @return The value of the eventLifeExpectancy in the configuration
	 * or zero in case it is not defined, or -1 if it is defined in a wrong
	 * format
	 * 
	 */
	public static int getTimeToLive(Properties aConfig) {
		// An absent value gives 0, a negative one is clamped to 0 (for example "-5" gives 0), and
		// a non-numeric one gives -1, so callers can tell a bad format from an absent value.
		int ttl = 0;
		
		String temp = aConfig.getProperty(AG_TIMETOLIVE_PR);
		if (temp != null) {
			try {
				ttl = Integer.parseInt(temp);
				if (ttl < 0) {
					ttl = 0;
				}
				
			} catch (NumberFormatException x) {
				ttl = -1; 
			}
		}
		
		return ttl;
	}
	
	//prevent illegal instantiation
	private AgentUtil() {
   }
}
