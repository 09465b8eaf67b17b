/*
 * Signs, checks and installs license records kept as properties-format text in a directory
 * attribute. Licenses are read from the directory (findLicense for one, findLicenses for all under
 * a cluster), parsed into a key-sorted TreeMap, and validated by signature, component bit,
 * release, type, expiry and node id. A license that passes verifyLicense has its entries copied
 * into the shared Main.theSystemProperties, and the getters here read limits back from that same
 * store. Verification removes the signature entry from the map it is given, so callers should not
 * expect that key afterwards.
 */
package net.jalnero.smgt.sae.util;

import java.io.ByteArrayInputStream;

import net.jalnero.smgt.lib.util.Base64;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

public class LicenseUtil
{
    /**
     * Signing and verifying must use the same algorithm, or every stored signature fails
     * verifyLicense.
     */
    private static final String SIGNATURE_ALGORITHM        = "SHA1withDSA";
    private static final String LICENSE_OBJECT_CLASS       = "umcLicense";
    private static final String SSP_LICENSE_ATTRIBUTE      = "sspLicense";
    
    /**
     * Positions in this array must match the IDX_ constants below; removeLicenseProperties and
     * readLicense iterate over exactly these keys.
     */
    private static final String[] LICENSE_PROPERTY_KEYS    = new String[] {
        "license.val.type",
        "license.val.customer",
        "license.val.release",
        "license.val.serialnum",
        "license.val.component",
        "license.val.capacity",
        "license.val.sspServices",
        "license.val.nodeid",
        "license.val.userSessions",
        "license.val.server.corbaloc",
        "license.val.serviceSessions",
        "license.val.expiry",
        "license.val.seqnum",
        "license.key.signature"
    };
    
    private static final String[] PART_NUMBER_KEYS   = new String[] {
        "license.val.partNumber"
    };
    
    /**
     * Indexes into LICENSE_PROPERTY_KEYS, so a reordered array changes which key each getter
     * reads.
     */
    private static final int IDX_TYPE             = 0;
    private static final int IDX_CUSTOMER         = 1;
    private static final int IDX_RELEASE          = 2;
    private static final int IDX_SERIAL_NUM       = 3;
    private static final int IDX_COMPONENT        = 4;
    private static final int IDX_CAPACITY         = 5;
    private static final int IDX_SSP_SERVICES     = 6;
    private static final int IDX_NODE_ID          = 7;
    private static final int IDX_USER_SESSIONS    = 8;
    private static final int IDX_CORBALOC         = 9;
    private static final int IDX_SERVICE_SESSIONS = 10;
    private static final int IDX_EXPIRY           = 11;
    private static final int IDX_SEQNUM           = 12;
    private static final int IDX_SIGNATURE        = 13;
    
    private static final int IDX_USER_SESSION_LIMIT = IDX_USER_SESSIONS;
    private static final int IDX_CUSTOMER_NAME      = IDX_CUSTOMER;
    
    public static final int COMP_LIBERAL          =     2;

    public static final String KEY_LIC_TYPE        = LICENSE_PROPERTY_KEYS[IDX_TYPE];
    public static final String VAL_LIC_TYPE_PRODUCTION41   = "server";
    public static final String VAL_LIC_TYPE_PRODUCTION     = "production";
    public static final String VAL_LIC_TYPE_PILOT          = "pilot";
    public static final String NAME_LIC_PRODUCTION          = "@License";
    public static final String NAME_LIC_LICSVR_SUBTREE      = "ou=licSvr";
    public static final String KEY_LIC_ENCODE      = "license.key.encode";
    public static final String KEY_LIC_POLLTIME    = "license.gen.polltime";
    public static final String KEY_LIC_CUSTOMER    = LICENSE_PROPERTY_KEYS[IDX_CUSTOMER];
    public static final String KEY_LIC_USERSESSION = LICENSE_PROPERTY_KEYS[IDX_USER_SESSIONS];
    public static final String KEY_LIC_CORBALOC    = LICENSE_PROPERTY_KEYS[IDX_CORBALOC];
    public static final String KEY_LIC_EXPIRY      = LICENSE_PROPERTY_KEYS[IDX_EXPIRY];
    public static final String ID_LIC_UPDATER      = "LicenseUpdater";
    public static final String KEY_LIC_NODEID      = LICENSE_PROPERTY_KEYS[IDX_NODE_ID];
    public static final String KEY_LIC_COMPONENT   = LICENSE_PROPERTY_KEYS[IDX_COMPONENT];
    /**
     * Element positions in the Vector returned by findLicense and checkUpdate: 0 holds the license
     * DN, 1 holds its property map.
     */
    public static final int KEY_LIC_NAME           = 0;
    public static final int KEY_LIC_DATA           = 1;
    
    private final static LogWriter LOG = LogWriter.getLogWriter("LicenseUtil", (byte) 10);
    
    public static final String USER_SESSION_LIMIT = "100";

    /**
     * Returns -1 when no session limit is installed and the parsed value otherwise; a non-numeric
     * value falls into the empty catch and yields 0.
     */
    public static final int getLimitOfNumOfUserSession() {
	int ret = 0;
	String val = (String)Main.theSystemProperties.get(LICENSE_PROPERTY_KEYS[IDX_USER_SESSIONS]);
	if (val == null || val.equals("")) {
	    ret = -1;   // -- No license, unlimited
	}
	else {
	    try {
		ret = (new Integer(val)).intValue();
	    } catch (Exception e) {
	    }

	}
	return ret;
    }

    /**
     * Returns the end of the expiry day in seconds since the epoch: 0 when no expiry is installed
     * and -1 when the text does not parse.
     */
    public static final long getLicenseExpiryTime() {
	String exp = (String)Main.theSystemProperties.get(LICENSE_PROPERTY_KEYS[IDX_EXPIRY]);
	long ret = 0;

	if (exp == null || exp.equals("")) {
	    return 0;  // -- No license, unlimited
	}


	String dateFormat = "yyyy-MM-dd hh:mm:ss";
	String time = " 23:59:59";

	// The stored value is a date only, so appending the last second of the day keeps the license
	// valid through its expiry date.
	exp += time;

	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

	sdf.setLenient(true);
	try {
	    Date expDate = sdf.parse(exp);

	    ret = expDate.getTime()/1000;
	} catch (ParseException pe) {
	    ret = -1;  // -- Invalid expiry.
	}
	return ret;

    }

    /**
     * Converts seconds back to milliseconds; 0 (no expiry) and -1 (unparseable) both map to null.
     */
    public static final Date getLicenseExpiryDate() {
	long exp = getLicenseExpiryTime();

	if (exp <= 0) return null;

	return new Date(exp * 1000);
    }

    /**
     * Absent means 0 services; a non-numeric value keeps the initial -1.
     */
    public static final int getLimitOfNumOfSspService() {
	String val = (String)Main.theSystemProperties.get(LICENSE_PROPERTY_KEYS[IDX_SSP_SERVICES]);
	int ret = -1;

	if (val == null || val.equals("")) {
	    ret = 0;  // -- No license, license key does not open any ssp service management
	}
	else {
	    try {
		ret = (new Integer(val)).intValue();
	    } catch (NumberFormatException e) {
	    }

	}
	return ret;
    }
    
    /**
     * Same convention as the SSP service count: absent gives 0 and a non-numeric value gives -1.
     */
    public static final long getNetworkCapacity() {
	String val = (String)Main.theSystemProperties.get(LICENSE_PROPERTY_KEYS[IDX_CAPACITY]);
	long ret = -1;

	if (val==null || val.equals("")) {
	    ret = 0;
	}
	else {
	    try {
		ret = (new Long(val)).longValue();
	    } catch (NumberFormatException e) {
	    }
	}
	return ret;
    }

 /**
  * Signs the canonical value text; returns null when any step throws, for example an unusable key.
  * The signature entry is dropped from props first, so an old signature is never signed over.
  */
 public static String computeSignature(TreeMap props, PrivateKey signingKey, boolean b32, boolean usePlusDelimiter) {
	String sig = null;

	try {
	    Signature lic = Signature.getInstance(SIGNATURE_ALGORITHM);
	    lic.initSign(signingKey);

	    String license = canonicalLicenseText(props);
	    lic.update(license.getBytes());

	    if (b32)
	    {
		byte[] bsig = lic.sign();
		sig = Base32Codec.encode(bsig, usePlusDelimiter);
	    }
	    else
	    {
		sig = Base64.encode(lic.sign());
		// Base64 output is split into chunks of eight characters joined by "+" or "-";
		// verifySignature strips these again.
		sig = formatSignature(sig, true, usePlusDelimiter);
	    }

	} catch (Exception e){}

	return sig;
    }


    /**
     * Checks run in order: signature, component bit, release, type, then per-type expiry and node
     * id; the first failure is logged and the method returns false. Only on success are the
     * license entries applied to the system properties.
     */
    public static boolean verifyLicense(TreeMap props, PublicKey publicKey, boolean b32, 
					boolean checkExpiry, boolean allowOlderRelease,  String nodeId) {
	Hashtable env = new Hashtable();
	String info = null;
	
	boolean ret = false;
	
	if (verifySignature(props, publicKey, b32)) {
	    String component = (String)props.get(LICENSE_PROPERTY_KEYS[IDX_COMPONENT]);
	    
	    try {
		// Only bit 0 of the component number is tested; for example "3" passes and "2" fails.
		int lic = (new Integer(component)).intValue() & 0x1;
		
		if (lic != 0) {
		    String rls = (String)props.get(LICENSE_PROPERTY_KEYS[IDX_RELEASE]);
		    if (isReleaseSupported(rls, allowOlderRelease)) {
			String licType = (String) props.get(LICENSE_PROPERTY_KEYS[IDX_TYPE]);
			
			// Production licenses ("server" or "production") skip the node-id check, and expiry is
			// checked only when checkExpiry is set.
			if (licType.equals(VAL_LIC_TYPE_PRODUCTION41) || 
			    licType.equals(VAL_LIC_TYPE_PRODUCTION)) {
			    // -- Production license: Expiry can be optionally checked.
			    if (checkExpiry) {
				if (!isLicenseExpired(props)) {
				    applyLicenseProperties(props);
				    ret = true;
				}
				else {
				    info = "License Expired: " + (String) props.get(LICENSE_PROPERTY_KEYS[IDX_EXPIRY]);
				    LOG.println(info);
				}
			    }
			    else {
				applyLicenseProperties(props);
				ret = true;
			    }
			}
			else if (licType.equals(VAL_LIC_TYPE_PILOT)) {
			    if (!isLicenseExpired(props)) {
				if (isNodeIdMatch(props, nodeId)) {
				    applyLicenseProperties(props);
				    ret = true;
				}
				else {
				    info = "Invalid Nodeid: " + (String) props.get(LICENSE_PROPERTY_KEYS[IDX_NODE_ID]);
				    LOG.println(info);
				}
			    }
			    else {
				info = "License Expired: " + (String) props.get(LICENSE_PROPERTY_KEYS[IDX_EXPIRY]);
				LOG.println(info);
			    }
			}
			else {
			    info = "Invalid License Type: " + licType;
			    LOG.println(info);
			}
		    }
		    else {
			info = "Invalid Release: " + rls;
			LOG.println(info);
		    }
		}
		else {
		    info = "Invalid Component: " + lic;
		    LOG.println(info);
		}
	    } catch (NumberFormatException e) {
		info = "Exception: " + e;
		LOG.println(info);
	    }
	}

	return ret;
    }
    
    /**
     * Tries license names in the order server, production, pilot and stops at the first one-level
     * search whose first result has an sspLicense value. When b32 is set, the server pass takes
     * the same branch as pilot and searches by user id. On no match the DN stays "" and the data
     * null.
     */
    public static Vector findLicense(DirContext ctx, String clusterDn, String userName, boolean b32)
    {
	String info = "";

        String licBase = clusterDn;

        String userId = userName;

        String licBaseDn = "";

	String licStr = null;

	TreeMap props = null;

	String [] licName = {VAL_LIC_TYPE_PRODUCTION41, VAL_LIC_TYPE_PRODUCTION, VAL_LIC_TYPE_PILOT};
        
	String filter = "";
	
	String validLicBaseDn = "";

	for(int nameId = 0; nameId < licName.length; nameId++)
        {
	    licBaseDn = "";
	    licBase = "";

	    // -- Server licenses are kept under the licSvr subtree, unless base32 encoded.
	    if (licName[nameId].equals(VAL_LIC_TYPE_PRODUCTION41) && !b32) {
		// Server licenses sit under ou=licSvr below the cluster entry, so the search base is that
		// subtree.
		licBase = NAME_LIC_LICSVR_SUBTREE+","+clusterDn;
		licBaseDn = "cn="+NAME_LIC_PRODUCTION+","+NAME_LIC_LICSVR_SUBTREE;
		filter = "("+"cn="+NAME_LIC_PRODUCTION+")";
	    }
	    else if (licName[nameId].equals(VAL_LIC_TYPE_PRODUCTION)) {
		licBase = clusterDn;
		licBaseDn = "cn="+NAME_LIC_PRODUCTION;
		filter = "("+"cn="+NAME_LIC_PRODUCTION+")";
	    }
	    else {
		licBase = clusterDn;
		licBaseDn = "cn="+userId;
		// -- The user id is passed as a filter argument so that it gets escaped.
		filter = "(cn={0})";
	    }


	    // One-level scope searches only the direct children of licBase, so licenses deeper in the
	    // tree are not found here.
	    SearchControls ctls = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, true, false);
	    NamingEnumeration result = null;
	    
	    try
		{
		    result = ctx.search(licBase, filter, new Object[] {String.valueOf(userId)}, ctls);
		    
		    // With no result next() throws, and a missing attribute gives a null attr; both land
		    // in the catch and move on to the next license name.
		    SearchResult branch = (SearchResult)result.next();

		    Attributes attrs = (Attributes) branch.getAttributes();
		    Attribute attr = (Attribute) attrs.get(SSP_LICENSE_ATTRIBUTE);
		    licStr = (String)attr.get();

		    if (licStr != null) {
			props = readLicenseProperties(licStr);
			// The returned name is the RDN used for the search plus the cluster DN, for example
			// "cn=@License,ou=licSvr," followed by clusterDn.
			validLicBaseDn = (new StringBuffer()).append(licBaseDn).append(',').append(clusterDn).toString();
			break;
		    }
		}
	    catch(Exception e)
		{
		    continue;
		}
        }

	Vector ret = new Vector();
	ret.add(KEY_LIC_NAME, validLicBaseDn);
	ret.add(KEY_LIC_DATA, props);

	
	return ret;
    }

    /**
     * Opens its own context from env and collects every license object under clusterDn whose
     * signature, current release and expiry all pass, keyed by full DN. Entries that fail or throw
     * are skipped; null is returned only when the context, search or enumeration itself fails.
     */
    public static Hashtable findLicenses(Hashtable env, String clusterDn, PublicKey publicKey, boolean b32)
    {


	Hashtable ret = new Hashtable();

	
	try
        {
            DirContext ctx = new InitialDirContext(env);
	    
            NamingEnumeration result = null;
                
            String filter = "(objectclass="+LICENSE_OBJECT_CLASS+")";
                
            SearchControls ctls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, null, true, false);

	    result = ctx.search(clusterDn, filter, ctls);
            
	    while (result.hasMore())
            {
		try{
		    SearchResult entry = (SearchResult) result.next();
		    
		    Attributes attrs = (Attributes) entry.getAttributes();
		    
		    Attribute attr = (Attribute) attrs.get(SSP_LICENSE_ATTRIBUTE);
		    
		    String licStr = (String)attr.get();
		    
		    if (licStr != null) {
			TreeMap lic = readLicenseProperties(licStr);
			
			if (verifySignature(lic, publicKey, b32)) {
			    String rls = (String)lic.get(LICENSE_PROPERTY_KEYS[IDX_RELEASE]);
			    // allowOlder is false here, so licenses for releases below Main.sspRelease are
			    // left out.
			    if (isReleaseSupported(rls, false)) {
                                if (!isLicenseExpired(lic)) {
                                    String name = (new StringBuffer()).append(entry.getName()).append(',').append(clusterDn).toString();
                                    ret.put(name, lic);
                                }
                            }
			}
		    }
                }catch(Exception e){}
	    }
	    
	    // Closing sits in its own try so that a close failure does not discard the collected
	    // results.
	    try {
		if (result != null)
		    result.close();
            
		ctx.close();
	    } catch (NamingException e) {}


        }catch(Exception e){
	    ret = null;
	}


        return ret; 
    }
   

    /**
     * Compares major.minor releases as floats. "4.*" becomes "4.9", and "4.2.1" (last dot at index
     * 3) is cut to "4.2"; then 4.2 is accepted when sspRelease is 4.2 or lower. With allowOlder,
     * anything from 3.1 upward is also accepted.
     */
    private static final boolean isReleaseSupported(String release, boolean allowOlder)
    {
	String supportedRelease = Main.sspRelease;
	String libRelease = "3.1";

	boolean ret = false;
	
	if (release.indexOf('*') > 0) {
	    release = release.replace('*', '9');
	}
	else if (release.lastIndexOf('.') > 2){
	    release = release.substring(0, 3);
	}

	float curReleaseVal = Float.parseFloat(release);
	float supportedReleaseVal = Float.parseFloat(supportedRelease);
	
	if (curReleaseVal >= supportedReleaseVal) {
	    ret = true;
	}
	else if (allowOlder) {
	    float libReleaseVal = Float.parseFloat(libRelease);
	    if (curReleaseVal >= libReleaseVal) {
		ret = true;
	    }
	    else {
		LOG.println("Release 3.0 or older licenses are no longer supported.");
	    }
	}
	else {
	    LOG.println("The build is newer than the licensed release.");
	}
	
	return ret;
    }

    /**
     * Expired means the end of the expiry day is before now. An empty expiry and an unparseable
     * one both count as not expired.
     */
    protected static boolean isLicenseExpired(TreeMap license) 
    {
	String exp = (String) license.get(LICENSE_PROPERTY_KEYS[IDX_EXPIRY]);
	boolean ret = false;
	String dateFormat = "yyyy-MM-dd hh:mm:ss";
	String time = " 23:59:59";

	if (exp == null || exp.equals("")) { 
	    return ret;	    // -- Unlimited. Never Expires.
	}

	exp += time;

	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

	sdf.setLenient(true);
	try {
	    Date date = sdf.parse(exp);
	    Date today = new Date();

	    if (date.compareTo(today) < 0) {
		ret = true;
		LOG.println("SSP License has expired: " + today.toString());
	    }
	}catch (ParseException pe) {
	    ;	// -- Invalid expiry
	}

	return ret;
    }

    /**
     * An explicit nodeId overrides the host id from UniStd; a license without a node id matches
     * any host.
     */
    private static final boolean isNodeIdMatch(TreeMap props, String nodeId)
    {
	boolean ret = false;
	
	String hostid = null;
        if (nodeId != null && nodeId.length() != 0)
        {
            hostid = nodeId;
        }
        else
        {
            hostid = UniStd.getHostid();
        }
	
	String licNodeId = (String)props.get(LICENSE_PROPERTY_KEYS[IDX_NODE_ID]);
	
	if (licNodeId == null || licNodeId.equals("")) {
	    ret = true;
	}
	else if (licNodeId.equals(hostid)) {
	    ret = true;
	}
	return ret;
    }

    private static final boolean verifySignature(TreeMap props, PublicKey publicKey, boolean b32) {
	String sig = null;
	boolean ret = false;
	
	try {
	    Signature lic = Signature.getInstance(SIGNATURE_ALGORITHM);
	    lic.initVerify(publicKey);
	    
	    sig = (String)props.get(LICENSE_PROPERTY_KEYS[IDX_SIGNATURE]);
	    // A missing signature returns at once, so "Invalid signature." is not logged in that case.
	    if (sig == null || sig == "") return ret;
	    
	    // Rebuilds the same canonical text computeSignature signed, so a change in either
	    // canonicalLicenseText or toLicenseMap breaks verification of existing licenses.
	    String license = canonicalLicenseText(props);
	    lic.update(license.getBytes());

	    if (b32)
	    {
		if (lic.verify(Base32Codec.decode(sig))) {
		    ret = true;
		}
	    }
	    else
	    {
		if (lic.verify(Base64.decode(formatSignature(sig, false, false)))) {
		    ret = true;
		}
	    }

	} catch (Exception e) {}

	if (!ret) {
	    LOG.println("Invalid signature.");
	}
	
	return ret;
    }

    /**
     * With decorate, inserts the delimiter after every eighth character but not at the end: a
     * 20-character input gets delimiters after characters 8 and 16, and a 16-character input gets
     * only one. Without decorate, takes the first character from " -+*" found in the text as the
     * delimiter and deletes that character wherever it occurs past index 0.
     */
    private static final String formatSignature(String signature, boolean decorate, boolean usePlusDelimiter)
    {

        String sig = signature;
        String chunkDelimiter = usePlusDelimiter ? "+" : "-";
        String delimiterSet = " -+*";
        String delimiter = chunkDelimiter;
        StringBuffer buf = null;

        if (decorate == true) {
            int count = 1;
            buf = new StringBuffer();
            for (int i=0; i<sig.length(); i++) {
                buf.append(sig.charAt(i));
                if ((count % 8) == 0 && count < sig.length())
                    buf.append(chunkDelimiter);
                count++;
            }
            sig = buf.toString();
        } else {
            for (int i=0; i<sig.length(); i++) {
                char c = sig.charAt(i);
                if (delimiterSet.indexOf(c) >= 0) {
                    char a[] = new char[1];
                    a[0] = c;
                    delimiter = new String(a);
                    break;
                }
            }
            while (sig.indexOf(delimiter) > 0) {
                buf = new StringBuffer(sig);
                buf.deleteCharAt(sig.indexOf(delimiter));
                sig = buf.toString();
            }
        }

        return sig;
    }

    /**
     * Clears the previous license keys first, so values from an older license do not survive under
     * keys the new one lacks. Every map entry is then copied, including keys outside
     * LICENSE_PROPERTY_KEYS.
     */
    private static final void applyLicenseProperties(TreeMap props) {

        removeLicenseProperties();


        Iterator vs = props.keySet().iterator();
        while (vs.hasNext()) {
            String key = (String) vs.next();
            String val = (String) props.get(key);
            Main.theSystemProperties.setProperty(key, val);
        }

    }

    /**
     * Only the keys listed in LICENSE_PROPERTY_KEYS are removed; other entries copied by
     * applyLicenseProperties stay in place.
     */
    public static void removeLicenseProperties()
    {
        for (int i = 0; i<LICENSE_PROPERTY_KEYS.length; i++) {
            String key = LICENSE_PROPERTY_KEYS[i];
                
            if (Main.theSystemProperties.containsKey(key)) {
                Main.theSystemProperties.remove(key);
            }
        }
    }


    
    /**
     * Parses properties-format text; if loading fails, the empty map is returned, because props is
     * replaced only after a successful load.
     */
    public static TreeMap readLicenseProperties(String licStr)
    {
        TreeMap props = new TreeMap();

        try {

	    ByteArrayInputStream bis = new ByteArrayInputStream(licStr.getBytes());
            Properties tempProps = new Properties();

            tempProps.load(bis);
	    
	    props = toLicenseMap(tempProps);
            
        } catch (Exception e) {}
            
        return props;
    }
    
    /**
     * Trims each value and turns null into ""; the TreeMap orders entries by key, which fixes the
     * order of the canonical text.
     */
    private static final TreeMap toLicenseMap(Properties props) {
	TreeMap map = new TreeMap();
	
	if (props == null) {
	    return map;
	}
	
	Set entrySet = props.entrySet();
	for (Iterator itr = entrySet.iterator(); itr.hasNext();) {
	    Map.Entry me = (Map.Entry)itr.next();
	    String k = (String)me.getKey();
	    String v = (String)me.getValue();
	    
	    if (v == null) {
		v = "";
	    } else {
		v = v.trim();
		v.toLowerCase();
	    }

	    map.put(k, v);
	}
	return map;
    }

    /**
     * Joins the values only, in key order, with no separator; spaces are removed and the result is
     * lower-cased. For example {a="Foo Bar", b="X"} becomes "foobarx". This removes the signature
     * entry from the caller's map as a side effect.
     */
    private static final String canonicalLicenseText(TreeMap map) 
    {
	StringBuffer buf = new StringBuffer();
	
	if (map.containsKey(LICENSE_PROPERTY_KEYS[IDX_SIGNATURE])) {
	    map.remove(LICENSE_PROPERTY_KEYS[IDX_SIGNATURE]);
	}

	for (Iterator itr = map.values().iterator(); itr.hasNext();) {
	    String v = (String)itr.next();
	    
	    if (v != null && v != "") {
		StringBuffer temp = new StringBuffer();

                for (int i=0; i<v.length(); i++) {
                    char c = v.charAt(i);
                    if (c != ' ') {
                        temp.append(c);
                    }
                }
                buf.append(temp.toString().trim().toLowerCase());
	    }
	}
	
	return buf.toString();
    }

    /**
     * Looks up a license by nodeId in the user-id slot, without base32 paths, then verifies it
     * with expiry unchecked and older releases allowed; a license that fails verification is
     * returned with a null name.
     */
    public static Vector checkUpdate(DirContext ctx, String clusterDn, boolean b32, String nodeId)
    {

	Vector ret = findLicense(ctx, clusterDn, nodeId, false);

	String licDn = (String)ret.get(KEY_LIC_NAME);
	TreeMap licProps = null;	// To be returned
	

	if (licDn == null || licDn.equals("")) {
	    LOG.println("SSP license is not found.");
	}
	else {
	    licProps = (TreeMap)ret.get(KEY_LIC_DATA);
        
	    if (licProps.size() != 0) {
		if (verifyLicense(licProps, Main.getPublicKey(), b32, false, true, nodeId)) {
		    ;
		}
            
		else {
		    licDn = null;
		}
	    }
	}
	
	ret.add(KEY_LIC_NAME, licDn);
	ret.add(KEY_LIC_DATA, licProps);

	return ret;
    }

    /**
     * Snapshot of the installed license without the signature key; missing keys appear as ""
     * because a Hashtable cannot hold null values.
     */
    public static Hashtable readLicense() {

	Hashtable ret = new Hashtable();

	for (int i=0; i<LICENSE_PROPERTY_KEYS.length; i++) {
	    String name = LICENSE_PROPERTY_KEYS[i];
	    if (name.equals(LICENSE_PROPERTY_KEYS[IDX_SIGNATURE])) continue;
	    String val = Main.theSystemProperties.getProperty(name);
	    if (val != null) {
		ret.put(name, val);
	    }
	    else {
		ret.put(name, "");
	    }
	}
	return ret;
    }
    
    /**
     * Writes each entry straight into the system properties without clearing older license keys
     * first.
     */
    public static void setLicense(Hashtable props) {

	Enumeration k = props.keys();
	while (k.hasMoreElements()) {
	    String key = (String)k.nextElement();
	    String val = (String)props.get(key);
	    Main.theSystemProperties.setProperty(key, val);
	}
	
    }

    /**
     * Same key that getLimitOfNumOfUserSession reads.
     */
    public static String getUSLimitPropertyName()
    {
        return LICENSE_PROPERTY_KEYS[IDX_USER_SESSION_LIMIT];
    }

}
