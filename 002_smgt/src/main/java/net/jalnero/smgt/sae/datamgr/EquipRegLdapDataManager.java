/*
 * Stores, finds and deletes equipment registrations in an LDAP directory, with one entry per
 * formatted MAC address under a configured base DN. Lookups run a search through searchEntry,
 * findAuthProfiles or a '?'-separated query. parseAuthProfile then turns the entry's attributes
 * into a CachedDhcpProfile when objectClass includes dhcpProfile, or into a plain AuthProfile
 * otherwise. Saves build an attribute set and bind a new entry, and deletes unbind it. Every
 * directory call runs between guard.acquire() and guard.release() and first checks the shared
 * context, so configure (through init) and activate must come before any data call.
 */
package net.jalnero.smgt.sae.datamgr;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ComponentFactory;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.util.CryptoException;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.PasswordCipher;

/**
 * Fields used but not declared here (context, guard, baseDN, timeLimit, config, settings and the
 * three log writers) are inherited from LdapDataManager and are shared by all methods below.
 */
public class EquipRegLdapDataManager extends LdapDataManager implements Component {
    /**
     * Written both by getInstance and by the constructor, so whichever manager was constructed
     * last is the one getInstance returns.
     */
    private static EquipRegLdapDataManager instance = null;
    /**
     * Name of the LDAP attribute holding the encrypted password. configure sets it from
     * UserCacheDataSource.pwdAttr, defaulting to "userPassword", and every password read, write
     * and search filter uses it.
     */
    private String passwordAttribute;
    /**
     * When true, loadAuthProfile deletes an entry it finds stale. initialize() sets it to true,
     * and configure then overwrites it from UserCacheDataSource.removeStale.
     */
    private boolean removeStale;

    /**
     * Key under which init registers this instance in the subsystem map; the concatenation yields
     * "UserCacheDataSource.component".
     */
    public final static String COMPONENT_NAME = "UserCacheDataSource" +
							".component";

    /**
     * Synchronized so two threads calling it at once cannot each create a manager.
     */
    public static synchronized EquipRegLdapDataManager getInstance() {
	if(instance == null) {
	    instance = new EquipRegLdapDataManager();
	}

	return instance;
    }

    /**
     * Returns a Vector of AuthProfile objects, one per matching entry, which is empty when nothing
     * matches; all the work is in findAuthProfiles.
     */
    public Vector getAuthProfilesByLoginName( String name , String password )
    	throws DataManagerException
    {
	return findAuthProfiles( name , password );
    }

    /**
     * Attributes read here are single-valued and taken with get(), which yields the first value;
     * an absent attribute leaves its field null. Any NamingException while reading is rethrown as
     * a DataManagerException.
     */
    private final MacCacheData parseAuthProfile(byte[] mac, Attributes attrs)
	throws DataManagerException
    {
	try {
	    Attribute a = attrs.get("userName");
	    String userName = null;

	    if(a != null) {
		userName = (String)a.get();
	    }

	    // userId is the user name as parsed by LoginNameParser, and it is the key handed to
	    // PasswordCipher; it stays null when the entry has no userName.
	    String userId = userName == null ? null 
			    : LoginNameParser.getInstance().parseUserName(
								userName);

	    a = attrs.get(passwordAttribute);
	    String password = null;

	    if(a != null) {
		// The directory may return the password as a String or as a byte[]. The byte[] form is
		// turned into a String with the platform default charset.
		if(a.get() instanceof String) {
		    password = new String( (String)a.get() );
		}
		else {
		    password = new String( (byte[])a.get() );
		}
		try {
		    password = PasswordCipher.decrypt(userId, password);
		}
		catch (CryptoException ignore) {
		}
	    }

	    a = attrs.get("virtualRouterName");
	    String virtualRouterName = null;

	    if(a != null) {
		virtualRouterName = (String)a.get();
	    }

	    a = attrs.get("localInterface");
	    String intfName = null;

	    if(a != null) {
		intfName = (String)a.get();
	    }

	    a = attrs.get("description");
	    String description = null;

	    if(a != null) {
		description = (String)a.get();
	    }

	    // objectClass decides the result type: an entry carrying dhcpProfile becomes a
	    // CachedDhcpProfile without a password, and any other entry becomes an AuthProfile
	    // carrying the decrypted password.
	    a = attrs.get("objectClass");

	    if(a != null && a.contains("dhcpProfile")) {
		DhcpProfile profile = new DhcpProfile();

		profile.setUserName(userName);

		a = attrs.get("bootFileName");

		if(a != null) {
		    profile.setBootFileName((String)a.get());
		}

		a = attrs.get("serverName");

		if(a != null) {
		    profile.setServerName((String)a.get());
		}

		a = attrs.get("radiusFramedPool");

		if(a != null) {
		    profile.setRadiusFramedPool((String)a.get());
		}

		a = attrs.get("radiusFramedIpAddress");

		if(a != null) {
		    // A value that IpAddressUtil.getInt rejects with NumberFormatException is logged with
		    // its stack trace, the framed IP stays unset, and parsing goes on.
		    try {
			profile.setRadiusFramedIpAddress(IpAddressUtil
							 .getInt((String)a
									 .get()));
		    }
		    catch (NumberFormatException ex) {
			errorLog.println("invalid IP address `" + a.get()
					 + "': " + ex);
			ex.printStackTrace();
		    }
		}

		a = attrs.get("leaseTime");

		// A non-numeric leaseTime is skipped silently, leaving the profile's lease time at
		// whatever DhcpProfile holds by default.
		if(a != null) {
		    try {
			profile.setLeaseTime(
			  Integer.parseInt((String)a.get()));
		    }
		    catch (NumberFormatException ignore) {
		    }
		}

		a = attrs.get("virtualRouterName");

		if(a != null) {
		    profile.setVirtualRouterName((String)a.get());
		}

                // checkVrName is where saveDhcpProfile stores the cache entry's virtual router. It
                // goes to the CachedDhcpProfile itself, apart from the DhcpProfile's own
                // virtualRouterName.
                String checkVrName = null;
		a = attrs.get("checkVrName");

		if(a != null) {
		    checkVrName = (String)a.get();
		}

		a = attrs.get("dhcpOptions");

		if(a != null) {
		    // dhcpOptions may hold several values; each is appended with a trailing newline, so
		    // values "a" and "b" give "a\nb\n".
		    NamingEnumeration values = a.getAll();
		    StringBuffer value = new StringBuffer();

		    while(values.hasMore()) {
			String opt = (String)values.next();

			value.append(opt).append("\n");
		    }

		    profile.setDhcpOptions(value.toString());
		}

		a = attrs.get("radiusClass");

		if(a != null) {
		    profile.setRadiusClass((String)a.get());
		}

		a = attrs.get("serviceBundle");

		if(a != null) {
		    profile.setServiceBundle((String)a.get());
		}

		return new CachedDhcpProfile(mac, checkVrName, intfName,
					     description, profile);
	    }
	    else {
		return new AuthProfile(mac, userName, password,
				       virtualRouterName, intfName,
				       description);
	    }
	}
	catch (NamingException ex) {
	    throw new DataManagerException(
			   "Could not get Attributes of AuthProfile: " + ex);
	}
    }

    /**
     * Looks up the entry whose macAddress equals the formatted MAC. It returns null when the entry
     * is stale for the given interface, virtual router and classification context. searchEntry
     * throws on zero or several matches, so sr is never null here.
     */
    public MacCacheData loadAuthProfile(byte[] mac, String intfName,
					String virtualRouter,
                                        UserClassificationContext ucc)
    	throws DataManagerException
    {
	String macStr = DhcpUtil.formatMacAddress(mac);
	// Passing true makes searchEntry wrap the value in an escaped (macAddress=...) filter.
	SearchResult sr = searchEntry( macStr, baseDN, true);

	if(log.isActive()) {
	    log.println("LDAP: loaded equipment registration from LDAP at "
			+ sr.getName() + ',' + baseDN);
	}

        Attributes attributes = sr.getAttributes();

	MacCacheData result = parseAuthProfile(mac, attributes);

	// A stale result is never returned. With removeStale set, the entry is also unbound, and a
	// failed delete is only logged, so the caller still gets null rather than an exception.
	if(result.isStale(intfName, virtualRouter, ucc)) {
            result = null;

	    if(removeStale) {
		try {
		    deleteAuthProfile( mac );
		}
		catch (DataManagerException ex) {
		    errorLog.println("Failed to delete stale registered"
				     + " equipment from LDAP: " + ex);
		}
	    }
	}

	return result;
    }

    /**
     * The filter is passed to searchEntry verbatim, with no escaping and no staleness check; it
     * must match exactly one entry under baseDN.
     */
    public MacCacheData loadAuthProfileByFilter(byte[] mac, String filter)
    	throws DataManagerException
    {
	SearchResult sr = searchEntry( filter, baseDN, false );

	if(log.isActive()) {
	    log.println("LDAP: loaded equipment registration from LDAP at "
			+ sr.getName() + ',' + baseDN);
	}

	return parseAuthProfile(mac, sr.getAttributes());
    }
    
	
    /**
     * Splits query on '?' into base DN, attribute pairs, scope and filter, in that order. For
     * "ou=x?a=1?one?(k=v)" the base is "ou=x", attrStr is "a=1", the scope is ONELEVEL_SCOPE and
     * the filter becomes "(&(k=v))".
     */
    public MacCacheData getAuthProfileByQuery2
	(byte[] mac, String query) throws DataManagerException
    {
	//parse query
	int scope = SearchControls.OBJECT_SCOPE;
	// This local baseDN shadows the inherited field, so the search base comes only from the query,
	// not from configuration.
	String baseDN = "";
	String filter = "";
	String attrStr = null;
		
	//where does the attribute list start
	int startFilter = query.indexOf('?');
	// Each missing '?' moves its index to query.length(), which makes every later substring empty
	// and stops the nested parsing below.
	if (startFilter == -1)
	    startFilter = query.length();

	//where does the scope begin
	int startScope = query.indexOf('?', startFilter+1);
	if (startScope == -1)
	    startScope = query.length();

	//where does the filter begin
	int startBaseDN = query.indexOf('?', startScope+1);
	if (startBaseDN == -1)
	    startBaseDN = query.length();
		
	String urlPart = query.substring(0, startFilter);
	baseDN = urlPart;
			

	if (startFilter < query.length()) //there were more '?'
	{
	    urlPart = query.substring(startFilter+1, startScope);
	    attrStr = urlPart;

	    if (startScope < query.length()) //there were more '?'
	    {
		urlPart = query.substring(startScope+1, startBaseDN);
		// Scope names are compared case-insensitively; any other word leaves the default
		// OBJECT_SCOPE.
		if (urlPart.equalsIgnoreCase("base"))
		    scope = SearchControls.OBJECT_SCOPE;
		if (urlPart.equalsIgnoreCase("one"))
		    scope = SearchControls.ONELEVEL_SCOPE;
		if (urlPart.equalsIgnoreCase("sub"))
		    scope = SearchControls.SUBTREE_SCOPE;
				
		if (startBaseDN < query.length()) //there were more '?'
		{
		    filter = "(&"+filter+query.substring(startBaseDN+1)+")";
		}
	    }
	}
		

	SearchResult sr;

	guard.acquire();
		
	try {
	    if(context == null) {
		throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a getAuthProfileByQuery()");
	    }

	    // The arguments are: scope, count limit 0 (no limit), the inherited timeLimit, null to
	    // return all attributes, true to return bound objects, and false to leave aliases
	    // undereferenced.
	    SearchControls sc = new SearchControls(scope,
					       0,timeLimit,null,true,false);
	    NamingEnumeration searchResults =
		context.search(baseDN, filter, sc);

	    // we should get back at most one entry

	    if(!searchResults.hasMore()) {
		throw new DataManagerException(
		  "No authProfile found in LDAP directory for " + query + '.');
	    }

	    sr = (SearchResult)searchResults.next();

	    if(searchResults.hasMore()) {
		throw new DataManagerException(
		    "Multiple authProfiles found in LDAP directory for "
		    + query + '.');
	    }

	}
	catch(NamingException ne) {
	    throw new DataManagerException(
		 "Failed to find object in LDAP directory: " + ne);
	}
	finally {
	    guard.release();
	}


	//add the keyword=value pairs of the query to the attributes
	if (attrStr!=null && attrStr.length()>0) {
	    Attributes attrs = sr.getAttributes();
			
	    StringTokenizer st = new StringTokenizer(attrStr, ",");
	    while(st.hasMoreTokens()) {
		String kwPair = st.nextToken();
		int pos = kwPair.indexOf('=');
		if (pos > 0)
		{
		    String kw = kwPair.substring(0,pos).trim();
		    String value = kwPair.substring(pos+1).trim();
		    attrs.put(kw, value);
		}

	    }
	}

	// This rereads sr.getAttributes(), which holds the pairs put above, so the overrides reach
	// parseAuthProfile.
	return parseAuthProfile(mac, sr.getAttributes());

    }

    /**
     * Removes the entry named MACADDRESS=<formatted mac>,<baseDN> directly, without a search. The
     * NamingException is kept as the contained exception of the thrown DataManagerException.
     */
    public void deleteAuthProfile( byte[] mac )
	throws DataManagerException
    {
	String macAddress = DhcpUtil.formatMacAddress(mac);
	String dn = new StringBuffer("MACADDRESS=").append(macAddress)
 		.append(',').append(baseDN).toString();

        guard.acquire();

        try {
            if(context == null) {
		throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a deleteAuthProfile()");
            }

            context.unbind(dn);
        }
        catch (NamingException ex) {
	    DataManagerException mex =
	      new DataManagerException(
			       "Failed to delete equipment registration for "
			       + macAddress + " from LDAP: " + ex);
	    mex.setContainedException(ex);
	    throw mex;
        }
        finally {
            guard.release();
        }
    }
    /**
     * Deletes the single entry whose macAddress equals sMAC, but only after the caller's
     * credentials pass. The stored userName, when present, must equal loginName exactly. The
     * decrypted stored password must equal plainTextPassword.
     */
    public void deleteAuthProfileWithPassword(String sMAC, String loginName, String
	plainTextPassword)
	throws DataManagerException
    {
	String encryptedPassword;	
	String userId;
	String password;

	// sMAC goes to the filter as given (escaped, not reformatted), so it must already be in the
	// form the entries store.
	SearchResult sr = searchEntry( sMAC, baseDN, true);
        Attributes attrs = sr.getAttributes();

	try {

	Attribute a = attrs.get("userName");
	String userName = null;

	if(a != null) 
	{
	    userName = (String)a.get();
	    // see if login user name is the name stored in the entry
        if (userName != null) 
	    {    
	        // The comparison is case-sensitive; an entry without a userName attribute skips this
	        // check.
	        if (!(userName.equals(loginName)))
		{
	        throw new DataManagerException("Login Name does not match");
		}
	    }
	}

        userId = userName == null ? null 
			    : LoginNameParser.getInstance().parseUserName(
								userName);
	// get the password from the auth profile

	a = attrs.get(passwordAttribute);
	encryptedPassword = null;

	if(a != null) {
		if(a.get() instanceof String) {
		    encryptedPassword = new String( (String)a.get() );
		}
		else {
		    encryptedPassword = new String( (byte[])a.get() );
		}
	}
	// A missing or empty stored password yields password null. A stored password that fails to
	// decrypt rejects the delete instead of falling back.
	if (encryptedPassword != null && encryptedPassword.length() != 0) { // !null && !""
	    try {
		
		password = PasswordCipher.decrypt(userId, encryptedPassword);
		}
	        catch (CryptoException e) {
		throw new DataManagerException("Password decryption failed: " + e);
	    }
	}
	else password = null;
	
	
	
	if (password != null) { // !null
	    // if the passwords do not match then fail
	    if(!(password.equals(plainTextPassword)))
	    {
		throw new DataManagerException("Password does not match");
	    }
	}
	else if (plainTextPassword != null && plainTextPassword.length() != 0) // both null or "" should match
	{
		throw new DataManagerException("Password does not match");
	}	


	} catch (NamingException ex) {
		throw new DataManagerException("Failed to delete registered equipment for " + sMAC + " from LDAP:"+ ex);
	}
	
	// The credential checks above run outside the guard, and it is taken here only for the unbind.
	guard.acquire();
    
	    try {
    	    
    	    if(context == null) {
    	    	throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a deleteAuthProfile");
    	    }
    	    
    	    // SearchResult names are relative to the search base, so appending baseDN forms the
    	    // full DN to unbind.
    	    String sEntry = new StringBuffer().append(sr.getName()).append(',').append(baseDN).toString();
    		context.unbind(sEntry);
    		
    	    } catch (NamingException e) {
    			throw new DataManagerException("Failed to delete registered equipment for " + sMAC + " from LDAP:"+ e);
    	    } finally {
    	        guard.release();
    	    }
    	}

    /**
     * The interface expression is validated before anything else, so a bad value fails without
     * touching the directory. The objectClass cachedAuthenticationProfile is what findAuthProfiles
     * filters on.
     */
    public void saveAuthProfile( AuthProfile ap )
	throws DataManagerException
    {
	validateIntfName(ap);

        // true makes attribute IDs case-insensitive within this set.
        Attributes attrs = new BasicAttributes(true);
	Attribute objectClass =
	    new BasicAttribute("objectClass");

	objectClass.add("cachedAuthenticationProfile");
	objectClass.add("TOP");

	attrs.put(objectClass);

	attrs.put(new BasicAttribute("macAddress",
			     DhcpUtil.formatMacAddress(ap.getMac())));
	attrs.put(new BasicAttribute("userName", ap.getLoginName()));

	// The password attribute is written only for a non-empty password. An entry saved without one
	// is exactly what findAuthProfiles matches with (!(attr=*)) when the lookup password is empty.
	if(ap.getPassword() != null && ap.getPassword().length() != 0) {
	    try {
		// The password is encrypted with ap.getUserID() as the key, whereas reads decrypt with the
		// user name parsed from userName by LoginNameParser.
		attrs.put(new BasicAttribute(passwordAttribute,
			       PasswordCipher.encrypt(ap.getUserID(),
						       ap.getPassword())));
	    }
	    catch( CryptoException ignore ) {
		throw new DataManagerException("Password encryption failed: "
					       + ignore);
	    }
	}
	
	attrs.put(new BasicAttribute("virtualRouterName",
				     ap.getVirtualRouter()));
	attrs.put(new BasicAttribute("localInterface",
				     ap.getIntfName()));

	if(ap.getDescription() != null) {
	    attrs.put(new BasicAttribute("description",
					 ap.getDescription()));
	}

        guard.acquire();

        try {
            if(context == null) {
		throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a saveAuthProfile()");
            }

            // bind creates a new entry; under JNDI, an entry already at that DN raises a
            // NamingException, which is rethrown with the cause attached.
            context.bind("MACADDRESS=" + DhcpUtil.formatMacAddress(ap.getMac())
		+ ',' + baseDN, null, attrs);
        }
        catch(NamingException ne) {
	    DataManagerException mex =
	      new DataManagerException("Failed to register equipment for "
				       + DhcpUtil.formatMacAddress(ap.getMac())
				       + ": " + ne);
	    mex.setContainedException(ne);
	    throw mex;
        }
        finally {
            guard.release();
        }
     }

    /**
     * Stores the cache entry's virtual router under checkVrName, which parseAuthProfile reads
     * back. The DhcpProfile's own virtual router goes to virtualRouterName, and the dhcpProfile
     * objectClass makes later reads return a CachedDhcpProfile.
     */
    public void saveDhcpProfile(CachedDhcpProfile profile)
	throws DataManagerException
    {
	validateIntfName(profile);

        Attributes attrs = new BasicAttributes(true);
	Attribute objectClass =
	    new BasicAttribute("objectClass");

	objectClass.add("dhcpProfile");
	objectClass.add("TOP");

	attrs.put(objectClass);

	attrs.put(new BasicAttribute("macAddress",
			     DhcpUtil.formatMacAddress(profile.getMac())));
	attrs.put(new BasicAttribute("checkVrName",
				     profile.getVirtualRouter()));
	attrs.put(new BasicAttribute("localInterface",
				     profile.getIntfName()));

	String s;

	if((s = profile.getDescription()) != null) {
	    attrs.put(new BasicAttribute("description", s));
	}

	DhcpProfile dhcpProfile = profile.getDhcpProfile();

	// Without a DhcpProfile only the identity attributes are written; later reads still build a
	// CachedDhcpProfile from them.
	if(dhcpProfile != null) {
	    if((s = dhcpProfile.getUserName()) != null) {
		attrs.put(new BasicAttribute("userName", s));
	    }

	    if((s = dhcpProfile.getRadiusFramedPool()) != null) {
		attrs.put(new BasicAttribute("radiusFramedPool", s));
	    }

            int i;

            // Zero is treated as unset for both integer fields, so a framed IP of 0 or a lease
            // time of 0 is never stored. A non-zero value is stored as its decimal string, which
            // parseAuthProfile reads back.
            if((i = dhcpProfile.getRadiusFramedIpAddress()) != 0) {
		attrs.put(new BasicAttribute("radiusFramedIpAddress",
					     "" + i));
            }

	    if((s = dhcpProfile.getVirtualRouterName()) != null) {
		attrs.put(new BasicAttribute("virtualRouterName", s));
	    }

            if((i = dhcpProfile.getLeaseTime()) != 0) {
		attrs.put(new BasicAttribute("leaseTime", "" + i));
            }

	    if((s = dhcpProfile.getServerName()) != null) {
		attrs.put(new BasicAttribute("serverName", s));
	    }

	    if((s = dhcpProfile.getBootFileName()) != null) {
		attrs.put(new BasicAttribute("bootFileName", s));
	    }

	    // The whole options string is stored as one value. A newline-joined string read back by
	    // parseAuthProfile therefore gets one more trailing newline each time it is saved and
	    // loaded.
	    if((s = dhcpProfile.getDhcpOptions()) != null) {
		attrs.put(new BasicAttribute("dhcpOptions", s));
	    }

	    if((s = dhcpProfile.getServiceBundle()) != null) {
		attrs.put(new BasicAttribute("serviceBundle", s));
	    }

	    if((s = dhcpProfile.getRadiusClass()) != null) {
		attrs.put(new BasicAttribute("radiusClass", s));
	    }
	}

        guard.acquire();

        try {
            if(context == null) {
		throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a saveDhcpProfile()");
            }

            context.bind("macAddress="
			 + DhcpUtil.formatMacAddress(profile.getMac())
			 + ',' + baseDN, null, attrs);
        }
        catch (NamingException ex) {
	    DataManagerException mex =
		new DataManagerException("Failed to register equipment for "
				       + DhcpUtil.formatMacAddress(profile
							   .getMac())
				       + ": " + ex);
	    mex.setContainedException(ex);
	    throw mex;
        }
        finally {
            guard.release();
        }
     }

    /**
     * Returns the one entry matching value under searchBase, searching the whole subtree. Zero
     * matches throw. Two or more matches unbind every one of them and then throw, so a later
     * lookup for the same value finds nothing.
     */
    private final SearchResult searchEntry(String value,
					    String searchBase, boolean isMAC)
	throws DataManagerException
    {
	// This local copy shadows the inherited baseDN; the full DNs built for duplicates use
	// searchBase.
	String baseDN = searchBase;
	String query;

	if(isMAC) {
	    query = "(macAddress=" + escapeFilterValue(value) + ")";
	}
	else {
	    query = value;
	}

	SearchResult sr = null;


	guard.acquire();

	try {
	    if(context == null) {
		throw new DataManagerException("EquipRegLdapDataManager must be opened before doing a searchEntry()");
            }

	    int count = 0;
	    NamingEnumeration searchResults =
		context.search(baseDN, query,
				       createSearchControls(SearchControls
							.SUBTREE_SCOPE));

	    // we must delete all entries when there is more than one

	    Vector srVector = new Vector();
	    while(searchResults.hasMore()) {
		count++;
		sr = (SearchResult)searchResults.next();
		srVector.add(sr);
	    }
	    if (count > 1) {
		Enumeration vectorEnum = srVector.elements();
		while (vectorEnum.hasMoreElements()) {
		    SearchResult duplicate = (SearchResult)vectorEnum.nextElement();
		    String dn = new StringBuffer().append(duplicate.getName())
				    .append(',').append(baseDN).toString();
		    // When one unbind fails the loop stops and throws, and the duplicates already unbound
		    // stay deleted.
		    try {
			context.unbind(dn);
		    } catch (NamingException e) {
			errorLog.println("Auth cache for  [" + value + "] is" + 
   " not unique. Failed to delete the entry: " + dn);
			throw new DataManagerException("AuthProfile for the [" + dn + 
				 "] can not be deleted" + e );
		    } // trycatch		
		} // while (vectorEnum.hasMoreElements())
		errorLog.println("Auth cache for  [" + value + "] is not uniq for this SSG");
		throw new DataManagerException("while trying find AuthProfile in directory using ["+value+"], found more than once");
		} //if (count > 1)
	    if(count == 0) {
		throw new DataManagerException("while trying to find AuthProfile in dirctory using [" + value + "], no such entry found");
			}
	}
 	catch(NamingException ne) {
	    throw new DataManagerException("AuthProfile for [" + value
					    + "] not found:" + ne);
	}
        finally {
            guard.release();
        }

	return sr;
    }

    // escapes the LDAP filter special characters of a value
    private static String escapeFilterValue(String value) {
	if(value == null) {
	    return null;
	}

	StringBuffer escaped = new StringBuffer();

	for(int i = 0; i < value.length(); i++) {
	    char ch = value.charAt(i);

	    switch(ch) {
	    case '\\': escaped.append("\\5c"); break;
	    case '*': escaped.append("\\2a"); break;
	    case '(': escaped.append("\\28"); break;
	    case ')': escaped.append("\\29"); break;
	    case '\0': escaped.append("\\00"); break;
	    default: escaped.append(ch);
	    }
	}

	return escaped.toString();
    }

    /**
     * Finds every cachedAuthenticationProfile entry for login that matches the password. A
     * non-empty password is matched by its encrypted form; with a null or empty password the
     * filter requires the password attribute to be absent. For login "bob" and no password the
     * filter is (&(userName=bob)(!(userPassword=*))(objectClass=cachedAuthenticationProfile)) with
     * the default attribute name.
     */
    private final Vector findAuthProfiles(String login,
					  String plainTextPassword)
    	throws DataManagerException
    {
    	String encPass = null;
    String query;
	
    if ((plainTextPassword != null) && (plainTextPassword.length() != 0)) // !null && !""
    	{
		try
		{
			// The key is the login parsed by LoginNameParser, the same key used to decrypt each
			// result below.
			encPass = PasswordCipher.encrypt( LoginNameParser.getInstance().parseUserName(login), plainTextPassword);
		}
		catch( CryptoException ignore )
		{
			throw new DataManagerException("Password encryption failed: "
				                       + ignore);
	    }
    		query = "(" + passwordAttribute + '=' + encPass + ')';
    	} else {
    		query = "(!(" + passwordAttribute + "=*))";
    	}
		
	query = "(&(userName=" + escapeFilterValue(login) + ')' + query + "(objectClass=cachedAuthenticationProfile))";

        Vector results = new Vector();

	guard.acquire();

	try {
            if(context == null) {
		throw new DataManagerException("LDAP Connection must be opened first.");
            }
            
            NamingEnumeration searchResults =
		context.search(baseDN, query,createSearchControls(SearchControls.SUBTREE_SCOPE));

            while(searchResults.hasMore()) {
                SearchResult sr = (SearchResult)searchResults.next();

		if(log.isActive()) {
		    log.println("LDAP: loaded EquipmentRegistration from directory " + sr.getName() + ',' + baseDN);
		}

                Attributes attrs = sr.getAttributes();
                Attribute a = attrs.get("macAddress");
                String macAddress = null;

                if(a != null) {
		    macAddress = (String)a.get();
                }

		a = attrs.get(passwordAttribute);
		String password = null;

		if(a != null) {
		    String encPwd;
	
		    if(a.get() instanceof String) {
			encPwd = new String( (String)a.get() );
		    }
		    else {
			encPwd = new String( (byte[])a.get() );
		    }
		    
		    try {
				password = PasswordCipher.decrypt(LoginNameParser.getInstance().parseUserName(login), encPwd);
		    }
		    catch (CryptoException ignore) {
				// Unlike parseAuthProfile, a decryption failure here aborts the whole lookup
				// rather than skipping one entry.
				throw new DataManagerException("Password decryption failed: "
							                   + ignore);
		    }
        }

       a = attrs.get("virtualRouterName");
       String virtualRouterName = null;

       if(a != null) {
           virtualRouterName = (String)a.get();
       }

       a = attrs.get("localInterface");
       String intfName = null;

       if(a != null) {
           intfName = (String)a.get();
       }

       a = attrs.get("description");
       String description = null;

       if(a != null) {
           description = (String)a.get();
       }

       // Each profile carries login as supplied rather than the stored userName, and its MAC is
       // parsed back from the stored macAddress string.
       results.add(new AuthProfile(DhcpUtil.parseMacAddress(macAddress), login, password, virtualRouterName, intfName, description));
    }
	} catch(NamingException ne) {
	    throw new DataManagerException("Failed to load equipment registration(s) for login name " + login + ": " + ne);
        }
        finally {
            guard.release();
        }

	return results;
    }

    public void setPasswordAttribute(String a) {
	passwordAttribute = a;
    }

    /**
     * Walks every entry under baseDN. An entry that has a domainName but no userName is deleted.
     * For the rest, userName becomes userName@domainName and domainName is removed in a single
     * modify, so "bob" with domain "isp" becomes "bob@isp". An entry whose modify fails is
     * deleted. Errors are logged, never thrown.
     */
    void fixAuthProfileEntries() {
		String query = "";

		guard.acquire();

		try {
				if(context == null) {
				log.println("LDAP Connection must be opened before trying "
									    + "to check auth profile compatibility.");
				return;
				}
				NamingEnumeration searchResults =
				context.search(baseDN, query,
									  createSearchControls(SearchControls.
											   SUBTREE_SCOPE));

				while(searchResults.hasMore()) {
		    SearchResult sr = (SearchResult)searchResults.next();
		    Attributes attrs = sr.getAttributes();
		    String dn = new StringBuffer().append(sr.getName())
			.append(',').append(baseDN).toString();
            Attribute a = attrs.get("domainName");
		    
			String domainName  = null;
		    if (a != null) {
		    	domainName = (String)a.get(); 
		    }
		    
		    // Entries without domainName are skipped untouched, which leaves entries already
		    // converted as they are when the method runs again.
		    if (domainName == null)
		    	continue;
		    
            Attribute userAttr = attrs.get("userName");
         
		    String userName  = null;
		    if (userAttr != null) {
		    	userName = (String)userAttr.get(); 
		    }

		    if (userName == null) {
	    		try {
		    		log.println("Auth cache with no userId. Will delete the entry: " + dn);
					context.unbind(dn);
	    		} catch (NamingException e) {
			    	errorLog.println("Auth cache with no userId. Failed to delete the entry: " + dn);
	    		}
		    	continue;
		    }
			String userPrinciple = new StringBuffer().append(userName)
				    .append('@').append(domainName).toString();
	    	
		    try {
		    	// userAttr is edited in memory and then sent as a REPLACE. It is paired with a
		    	// REMOVE of the domainName attribute so that both changes go in one
		    	// modifyAttributes call.
		    	userAttr.clear();
		    	userAttr.add(userPrinciple);
		    	ModificationItem deleteAttributes = new ModificationItem(
		    			DirContext.REMOVE_ATTRIBUTE, a);
		    	ModificationItem addAttributes = new ModificationItem(
		    			DirContext.REPLACE_ATTRIBUTE, userAttr);
		    	ModificationItem attributeChanges[] = { deleteAttributes,
		    			addAttributes };
			
		    	this.context.modifyAttributes(dn, attributeChanges);
		    }
		    catch (NamingException e) {
		    	try {
			       	log.println("Auth cache for user [" + userName + "] and domain name [ " +   
			    			domainName + "] is not updated. Will delete the entry: "+ dn);
					context.unbind(dn);
			    } catch (NamingException e1) {
			    	errorLog.println("Auth cache for user [" + userName + "] and domain name [ " +   
			    			domainName + "] is not updated and failed to delete the entry: "+ dn);
			    	continue;
			    } 
		    }
		    
		}
		
	} catch(NamingException ne) {
	    log.println("Failed to update registered equipment in ldap: " + ne);
        }
        finally {
            guard.release();
        }
    }

    /**
     * Any exception from the expression check, checked or not, becomes a DataManagerException
     * carrying only its message.
     */
    private final static void validateIntfName(MacCacheData a)
			throws DataManagerException {
		String intfName = a.getIntfName();
		try {
			MacCacheData.validateLocalIntfExpression(intfName);
		} catch (Exception e) {
			throw new DataManagerException(e.getMessage());
		}
	}

    /**
     * Reads the LDAP connection, eventing and timeout properties. The values and their display
     * names go to ComponentFactory.validateParameters in matching order, so each value and name
     * must be added as a pair. The security protocol, blacklist flag, password attribute and
     * removeStale are not part of that check.
     */
    private final void configure(Properties config)
    	throws ConfigurationException
    {
	// read all the properties and validate them
		
	Vector paraValues = new Vector();
	Vector paraNames = new Vector();	
	
	// Address, bind DN and password fall back to Main's defaults when their property is absent;
	// the event and signature DNs fall back to Directory.baseDN.
	String uris = config.getProperty("UserCacheDataSource.repository.ldap.server.address",Main.getDefaultLdapServers());
	paraValues.addElement(uris);
	paraNames.addElement("Cache repository address");
			
	String ports = config.getProperty("UserCacheDataSource.repository.ldap.server.port");
	paraValues.addElement(ports);
	paraNames.addElement("Cache repository port number");
	
	String authDN = config.getProperty("UserCacheDataSource.repository.ldap.server.authDN",Main.getDefaultLdapBindDN());
	paraValues.addElement(authDN);
	paraNames.addElement("Cache repository authentication DN");
	
	
	String baseDir = config.getProperty(
					"UserCacheDataSource.repository.ldap.server.base.dir");
    paraValues.addElement(baseDir);
    paraNames.addElement("ISP Cache repository search base");
    
	
	String authPasswd = config.getProperty("UserCacheDataSource.repository.ldap.server.password",Main.getDefaultLdapCredential());
	paraValues.addElement(authPasswd);
	paraNames.addElement("Cache repository password");
	
	
	
	String defaultSecProtocol = config.getProperty(
	"UserCacheDataSource.repository.ldap.server.security.protocol");

	// Des Event
	String desEnableEventing = config.getProperty(
	"UserCacheDataSource.repository.ldap.server.des.enable_eventing");
	paraValues.addElement(desEnableEventing);
	paraNames.addElement("Des enable eventing");
	
	String pollingInterval = config.getProperty(
	"UserCacheDataSource.repository.ldap.server.des.pollinginterval");
	paraValues.addElement(pollingInterval);
	paraNames.addElement("Des polling interval");
	
	String connectionManagerID = config.getProperty(
	"UserCacheDataSource.repository.ldap.server.des.connection_manager_id");
	paraValues.addElement(connectionManagerID);
	paraNames.addElement("Des Manager Id");
	
	String delegateFactoryInitial = config.getProperty(
	"DataSource.repository.ldap.server.des.delegate_factory_initial");
	paraValues.addElement(delegateFactoryInitial);
	paraNames.addElement("Des initial factory");

	String connectionPoolSize = config.getProperty(
	"DataSource.repository.ldap.server.des.connection_pool_size");
	paraValues.addElement(connectionPoolSize);
	paraNames.addElement("Des pool size");
	
	String dispatcherPoolSize = config.getProperty(
	"DataSource.repository.ldap.server.des.dispatcher_pool_size");
	paraValues.addElement(dispatcherPoolSize);
	paraNames.addElement("Des dispatcher pool size");

	String fakeDelete = config.getProperty(
	"DataSource.repository.ldap.server.des.fake_delete");
	paraValues.addElement(fakeDelete);
	paraNames.addElement("Des fake delete");
	
	String showFakeDelete = config.getProperty(
	"DataSource.repository.ldap.server.des.show_fake_delete");
	paraValues.addElement(showFakeDelete);
	paraNames.addElement("Des show fake delete");
	
	String eventBaseDN = config.getProperty(
		 "UserCacheDataSource.repository.ldap.server.des.event_baseDN",
		 config.getProperty("Directory.baseDN"));
	paraValues.addElement(eventBaseDN);
	paraNames.addElement("Eventing timestamp renew BaseDN");
	
    String signatureDN = config.getProperty(
    	 "UserCacheDataSource." +		    
    	 "repository.ldap.server.des.signatureDN",
    	 config.getProperty("Directory.baseDN"));
    paraValues.addElement(signatureDN);
    paraNames.addElement("DN of Directory Signature Object");	    		
	
	String timeOut = config.getProperty("DataSource.repository.ldap.server.timeout");
	paraValues.addElement(timeOut);
	paraNames.addElement("LDAP/IO operations timeout [ms]");
			
	ComponentFactory.validateParameters("UserCacheDataManager",paraValues, paraNames);
	String desEnableBlackListing = config.getProperty(
		  "UserCacheDataSource"+
			 ".repository.ldap.server.des.enable_blacklist");
	String passwdAttr = config.getProperty(
					    "UserCacheDataSource.pwdAttr",
					    "userPassword");
	String removeStaleProp = config.getProperty(
					  "UserCacheDataSource.removeStale",
					  "true");
		
	String primaryHost = null;
		
	// Only the first space-separated address is examined. The text after its first ':' is parsed
	// as the SSL port, and without a ':' the plain port is used for both.
	if(uris != null) {
	    StringTokenizer st = new StringTokenizer(uris, " ");
		
	    String uri = st.nextToken();
	    int ix = uri.indexOf(':');
			
	    if(ix > 0) {
		primaryHost = uri.substring(ix + 1);
	    }
	}
		
	int port, sslPort, timeLimit;
		
	// A NumberFormatException from the port, the SSL port or the timeout is reported with the same
	// port-property message.
	try {
	    port = Integer.parseInt(ports);
			
	    if(primaryHost != null) {
		sslPort = Integer.parseInt(primaryHost);
	    }
	    else {
		sslPort = port;
	    }

	    timeLimit = Integer.parseInt(timeOut);
	}
	catch (NumberFormatException ex) {
	    throw new ConfigurationException("Invalid value[UserCacheDataSource.repository.ldap.server.port]" + ex.getMessage());
	}
	
		
	// Settings are applied only after all parsing succeeds, so a bad number leaves the earlier
	// settings in place, except for any values validateParameters might already have rejected.
	setPasswordAttribute(passwdAttr);
	setServerList(uris);
	setPorts(port, sslPort);
	setTimeLimit(timeLimit);
	setSecurityProtocol(defaultSecProtocol);
		
	setOptions(desEnableEventing, pollingInterval,
			   connectionManagerID, delegateFactoryInitial,
			   connectionPoolSize, dispatcherPoolSize, fakeDelete,
			   showFakeDelete, eventBaseDN, signatureDN, desEnableBlackListing);
	setCredentials(authDN, authPasswd);
		
	// Any failure in building the environment for the base directory is turned into a
	// ConfigurationException with the cause attached.
	try {	  
	    buildEnvironment( baseDir );
	}
	catch (Exception e) {
	    throw new ConfigurationException("Unable to set base DN for EquipReqLDAPDataManager due to " + e, e);
	}

	// Boolean.valueOf returns true only for "true" in any case; any other value turns stale
	// removal off.
	removeStale = Boolean.valueOf(removeStaleProp).booleanValue();

	infoLog.println("Configured to " + (removeStale ? "" : "not ")
			+ "remove stale authentication profiles from user cache");
    }

    // Implementation of Component

    public void init(Properties config, Map subSystemMap)
        throws ConfigurationException
    {
	// configure runs first, so a configuration error leaves the manager unregistered in the
	// subsystem map.
	configure(config);
	this.config = config;
	subSystemMap.put(COMPONENT_NAME, this);
    }

    public synchronized void reconfigure(Properties config, Map subSystemMap)
        throws ConfigurationException
    {
	// this.config still holds the previous properties when configChanged runs. A change among keys
	// starting with UserCacheDataSource. either re-activates a live manager or stops the existing
	// listener thread before activating again.
	configure(config);

	boolean wasUpdated = configChanged(config, "UserCacheDataSource.", Collections.EMPTY_SET);
	this.config = config;

	if (wasUpdated) {
	    if(isActive()) {
		// We were active, trigger a new LdapListenerThread
		activate(subSystemMap);
	    }
	    else {
		if(settings != null) {
		    settings.requestStop();
		    activate(subSystemMap);
		}
	    }
	}
    }

    protected void removeBaseDirSetting(Properties config, Properties old) {
	super.removeBaseDirSetting(config, old);
	String name = "";
	config.remove(name);
	old.remove(name);
	name = "";
	config.remove(name);
	old.remove(name);
    }

    /**
     * Creates a new listener thread and tries to connect at once. Only if that connect throws is
     * the thread started, to connect in the background.
     */
    public void activate(Map subSystemMap) {
	settings = new LdapListenerThread(this, config,
				   "EquipRegLDAPDataManagerConnectionThread");

	try {
	    settings.connect();
	}
	catch (DataManagerException ex) {
	    if(log.isActive()) {
		log.println("Failed to connect to directory; starting background connection thread");
	    }

	    settings.start();
	}
    }

    /**
     * Active means a directory context is currently held.
     */
    public boolean isActive() {
	boolean active = false;

	if(context != null) {
	    active = true;
	}

	return active;
    }

    /**
     * Stops any listener thread and closes the context, ignoring close errors. It then sets the
     * context to null so later data calls throw the "must be opened" error.
     */
    public void shutdown(Map subSystemMap) {
	if(settings != null) {
	    settings.requestStop();
	}

	if(isActive()) {
	    try {
		context.close();
	    }
	    catch (NamingException ignore) {
	    }

	    context = null;
	}
    }

    /**
     * Clears the listener thread after the superclass initialisation, so activate must be called
     * again to connect.
     */
    public synchronized boolean init(Properties config) {
	boolean ret = super.init(config);

	settings = null;

	return ret;
    }

    public String getName() {
	return "Equipment Registration Data Manager";
    }

    private final void initialize() {
	removeStale = true;
    }

    /**
     * Assigns instance, so constructing a manager directly also makes it the one getInstance
     * returns. It then creates the error, debug and info log writers, each at its own level.
     */
    public EquipRegLdapDataManager() {
	super();

	initialize();

	errorLog = LogWriter.getLogWriter("EquipRegLdapDataManager",
				    (byte) 50);
	log = LogWriter.getLogWriter("EquipRegLdapDataManager", 
				    (byte) 10);
	infoLog = LogWriter.getLogWriter("EquipRegLdapDataManager", 
				    (byte) 20);

	instance = this;
    }
}
