/*
 * Turns a subscriber reference into subscriber identifiers and fetches the matching Subscriber
 * objects from a remote engine over CORBA. The reference is either a single key set through a
 * setter after the String constructor, or a fragment's ref expression. In the second case the
 * fragment constructor loads Python hooks and builds a context dictionary. parseRefExpression then
 * evaluates each key="value" term, forms every combination, follows 'ref' indirections through the
 * services database and turns each combination into a SubscriberTarget via parseTarget.
 * getSubscriber and getSubscribersAt find the engine through a locator chosen by keyType, cache
 * its SAEAccess feature in a static map shared by all instances, and retry once after invalidating
 * the locator entry.
 */
package net.jalnero.smgt.sae.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.gateway.gal.AmbiguousKeyException;
import net.jalnero.smgt.gateway.gal.CorbaRefSaeId;
import net.jalnero.smgt.gateway.gal.NicInternalException;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.SaeLocator;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.sae.AddrInterfaceName;
import net.jalnero.smgt.sae.sae.FeatureNotInstalled;
import net.jalnero.smgt.sae.sae.InterfaceIndex;
import net.jalnero.smgt.sae.sae.InterfaceName;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.SAEAccess;
import net.jalnero.smgt.sae.sae.SAEAccessHelper;
import net.jalnero.smgt.sae.sae.SAEException;
import net.jalnero.smgt.sae.sae.SAEFeature;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.SubscriberIteratorHolder;
import net.jalnero.smgt.sae.sae.TimedAddress;
import net.jalnero.smgt.sae.sae.TunnelSession;
import net.jalnero.smgt.sae.sae.UnknownUserException;
import net.jalnero.smgt.sae.service.ServiceFragment;
import net.jalnero.smgt.sae.session.AggregateServiceSession;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;
import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PySequence;
import org.python.util.PythonInterpreter;

public class SubscriberRef {
	/**
	 * errorLog receives every failure message in this class; debugLog is written only by
	 * logSubscriberId, and only while it is active.
	 */
	private static final LogWriter errorLog = LogWriter.getLogWriter("SubscriberRef", (byte) 50); 
	private static final LogWriter debugLog = LogWriter.getLogWriter("SubscriberRef", (byte) 10); 
	/**
	 * These three are shared by all instances and loaded lazily once, under the class lock, in the
	 * fragment constructor. The two hooks stay null when the interpreter has no Ssp object, and
	 * they are not looked up again once interpreter is non-null.
	 */
	private static PythonInterpreter interpreter = null;
  private static PyObject subscriberRefEval = null;
  private static PyObject subscriberRefDict = null;

	/**
	 * Group 1 is a word key and group 2 is the quoted value, which may hold <-...-> segments
	 * (matched lazily, quotes included), escaped quotes kept with their backslash, or any
	 * non-quote character. A trailing comma is optional. For example, vr="r1", interfaceName="e0"
	 * gives two matches, keyed vr and interfaceName.
	 */
	private static Pattern refExprPattern = 
		Pattern.compile("(\\w+)\\s*="                                                   /* match 1: key */
											+ "\\s*\""                                                    /* must be a well-formed string */
											+ "((?:<-.*?->|\\\\\"|[^\"])*)"                               /* match 2: value */
											+ "\"\\s*,?");

	/**
	 * Taken from the component registry when the class is initialised; lookupSae uses it to turn a
	 * stringified engine reference into an object.
	 */
	private static org.omg.CORBA.ORB orb = 
    (org.omg.CORBA.ORB) Main.theComponentRegistry.get("CORBA.orb");

  /**
   * Maps an engine reference string to a map from feature name to SAEFeature, and is guarded by
   * synchronizing on itself. relookupSae invalidates only the locator entry, so a feature cached
   * here is reused whenever the locator returns the same reference again.
   */
  private static Map engineCache = new HashMap();

	/**
	 * These key types are passed to NicProxyManager.getLocator to pick the locator; parseTarget
	 * sets keyType to one of them for each target it builds.
	 */
	public static final String IP_KEY = "ip";
	public static final String DN_KEY = "dn";
	public static final String VR_KEY = "vr";
  public static final String LOGIN_NAME_KEY = "loginname";
  public static final String PRIMARY_USER_NAME_KEY = "primaryusername";  

	/**
	 * Caps how many 'ref' indirections one parse may follow, so a chain of refs that leads back to
	 * itself ends with an error instead of recursing without end.
	 */
	private static final int MAX_REF_ACCESSES = 10;

	/**
	 * Returned when evaluation fails, so that the failed term still contributes exactly one value.
	 * The number of combinations therefore does not collapse to zero, and the empty value is then
	 * rejected by the empty checks in parseTarget for the keys that have them.
	 */
	private static final List EMPTY_RESULT = Collections.singletonList("");
	
	/**
	 * dn, ip and sessionId are only recorded by their setters; nothing in the parse path reads or
	 * writes them.
	 */
	private String dn;
	private String ip;
	private String sessionId;
	
	/**
	 * Set only by the String constructor; every setter throws unless it is non-null.
	 */
	private String vrName;

	/**
	 * Becomes true when the expression is "current" or the expression list is the
	 * AggregateServiceSession.CURRENT instance; targets then stays null.
	 */
	private boolean current;

	/**
	 * Python dictionary passed as the second argument to every subscriberRefEval call; it stays
	 * null if building it failed.
	 */
	private PyObject refContext;
	
	/**
	 * Null when parsing failed, when no expression was given, or when the ref is current. Each
	 * setter replaces it with a single target.
	 */
	private List targets;

	/**
	 * Remembered by lookupSae so that relookupSae can invalidate the entry on the same locator
	 * afterwards.
	 */
	private SaeLocator saeLocator;
	
	/**
	 * A single field shared by all targets, so after a parse it holds the kind produced by the
	 * last combination that parseTarget accepted.
	 */
	private String keyType;
	
	private int refAccessCount;

	/**
	 * fragment supplies the ref expression; session receives the evaluated combinations through
	 * setEvaluatedExpression.
	 */
	private ServiceFragment fragment;
	
	private AggregateServiceSession session;

  /**
   * When true, the parse reads ready-made "key=value,key=value" strings from expressionList and
   * skips the regex and the Python evaluation.
   */
  private boolean hasExpressionList;
  private List expressionList;

	/**
	 * The second field is the key that lookupSae hands to the locator. For vr-based ids it is the
	 * virtual router, but it can also be an address, a dn, a login name or a primary user name.
	 */
	private static class SubscriberTarget {

		SubscriberId id;
		String vrName;

		SubscriberTarget(SubscriberId id, String vrName) {
			this.id = id;
			this.vrName = vrName;
		}
	}

	/**
	 * One key and one evaluated value inside a combination; parseTarget dispatches on the name of
	 * the first one.
	 */
	private static class RefParam {
		String name;
		String value;
		
		RefParam(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * A key together with every value the Python hook returned for it; each value yields a
	 * separate combination.
	 */
	private static class RefTerm {
		String name;
		List values;
		
		RefTerm(String name, List values) {
			this.name = name;
			this.values = values;
		}
	}
	
	/**
	 * Needs the String constructor to have set vrName. The single dn target is located by vrName,
	 * using the VR_KEY type that the constructor set.
	 */
	public void setDn(String dn) {
		if(vrName == null) {
			throw new AssertionError("Trying to set a dn ["+dn+
			     "], to be used by SubscriberId, but the virtual router is not defined. " +
			     "Will do nothing.");
		}
		this.dn = dn;
		SubscriberId sid = new SubscriberId();
		sid.dn(dn);
		targets = Collections.singletonList(new SubscriberTarget(sid, vrName));
	}

	public String getDn() {
		return dn;
	}

	/**
	 * The address gets the current time as its timestamp, whereas parseTarget uses 0 for addresses
	 * that come from an expression.
	 */
	public void setIp(String ip) {
		if(vrName == null) {
			throw new AssertionError("Trying to set an IP ["+ip+
			     "], to be used by SubscriberId, but the virtual router is not defined. " +
			     "Will do nothing.");
		}
		this.ip = ip;
		SubscriberId sid = new SubscriberId();
		sid.address(new TimedAddress(ip, System.currentTimeMillis()));
		targets = Collections.singletonList(new SubscriberTarget(sid, vrName));
	}

	public String getIp() {
		return ip;
	}

	/**
	 * Like setDn, this replaces any targets with one session-id target located by vrName.
	 */
	public void setSessionId(String sessionId) {
		if(vrName == null) {
			throw new AssertionError("Trying to set a session id ["+sessionId+
			     "], to be used by SubscriberId, but the virtual router is not defined. " +
			     "Will do nothing.");
		}
		this.sessionId = sessionId;
		SubscriberId sid = new SubscriberId();
		sid.sessionId(sessionId);
		targets = Collections.singletonList(new SubscriberTarget(sid, vrName));
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getVrName() {
		return vrName;
	}

	public boolean isCurrent() {
		return current;
	}

	/**
	 * Returns a list of SubscriberTarget, or null on error, on "current", or when a 'ref' lookup
	 * fails. The constructor stores the result in the targets field.
	 */
	private final List parseRefExpression(String refExpr) {
    if((refExpr == null || refExpr.length() == 0) &&
        !hasExpressionList) {
			errorLog.println("User Ref Expression initialized with null or empty string. "+
      "Can not get SubscriberId.");
      return null;
    }
    // The list is compared by identity with the CURRENT sentinel, not by content; the string form
    // is matched case-insensitively after trimming.
    if((hasExpressionList && AggregateServiceSession.CURRENT == expressionList) ||
		refExpr != null && "current".equalsIgnoreCase(refExpr.trim())) {
			current = true;
			return null;
    }
    // This local list shadows the field; the constructor assigns the returned list to the field.
    List targets = new ArrayList();
    List allKeysValues;
    if(hasExpressionList) {
      allKeysValues = new ArrayList(expressionList.size());
      for(Iterator it = expressionList.iterator(); it.hasNext();) {
        List keysValues = new LinkedList();
        for(Iterator itKeyVal = Arrays.asList(((String) it.next()).split(",")).
                iterator();itKeyVal.hasNext();) {
          String keyVal = (String) itKeyVal.next();
          // Splits at the first '=', so "vr=a=b" gives key vr and value a=b. A piece without '='
          // makes substring(0, -1) throw StringIndexOutOfBoundsException.
          int i = keyVal.indexOf("=");
          String key = keyVal.substring(0, i);
          String val = keyVal.substring(i + 1);
          keysValues.add(new RefParam(key, val));
        }
        allKeysValues.add(keysValues);        
      }
    } else {
      allKeysValues = new ArrayList();
      Matcher m = refExprPattern.matcher(refExpr);
      List refTerms = new LinkedList();
      while(m.find()) {
        String key = m.group(1);
        String value = m.group(2);
  
        // A single term can expand to several values, for example a hook that returns two
        // addresses.
        List refValues = evaluateExpression(value);
        refTerms.add(new RefTerm(key, refValues));
      }
      
      if(refTerms.isEmpty()) {
        errorLog.println("Parsing User Ref Expression resulted in 'empty elements'. "
        +"Can not get SubscriberId for the expression ["+refExpr+"]."); 
        return null;
      }
      // build every combination of the values of all ref terms
      int i = allKeysValues.size();
      for(Iterator it = refTerms.iterator(); it.hasNext();) {
        RefTerm term = (RefTerm) it.next();
        // This is a snapshot of the existing combinations, because allKeysValues grows while the
        // loop below runs. Keys stay in term order, which matters because parseTarget dispatches
        // on the first key.
        List copyList = new ArrayList(allKeysValues.size());
        for(Iterator it1 = allKeysValues.iterator();it1.hasNext();) {
          copyList.add(new LinkedList((List)it1.next()));
        }       
        List values = term.values;
        for(Iterator it1 = values.iterator(); it1.hasNext();) {
          String val = (String) it1.next();
          if(i == 0) {
            List listKeyVal = new LinkedList();
            listKeyVal.add(new RefParam(term.name, val));
            allKeysValues.add(listKeyVal);              
          } else for(int j = 0; j < i; ++j) {
            List list = new LinkedList((List) copyList.get(j));
            list.add(new RefParam(term.name, val));
            allKeysValues.add(list);
          }
        }
        // If a term produced no values, this removes every earlier combination and sets i to 0, so
        // the next term starts a fresh set.
        for(int j = 0; j < i; ++j) {
          allKeysValues.remove(0);
        }
        i = allKeysValues.size();
      }
      // Rebuilds each combination in the same comma-separated key=value form that the ready-made
      // branch above parses. A nested 'ref' parse stores its own list afterwards, replacing this
      // one.
      List expressionList = new ArrayList();
      for(Iterator it = allKeysValues.iterator(); it.hasNext();) {
        List list = (LinkedList) it.next();
        StringBuffer buff = new StringBuffer();
        for(Iterator it1 = list.iterator(); it1.hasNext();) {
          RefParam param = (RefParam) it1.next();
          buff.append(param.name)
          .append("=")
          .append(param.value);
          if(it1.hasNext()) buff.append(",");
        }
        expressionList.add(buff.toString());
      }
      session.setEvaluatedExpression(fragment, expressionList);
    }
    // The first combination that starts with 'ref' ends the whole method with the nested result,
    // discarding any targets already collected and all remaining combinations.
    for(Iterator it1 = allKeysValues.iterator(); it1.hasNext();) {
      List list = (LinkedList) it1.next();
      RefParam paramFirst = (RefParam) list.get(0);
      if("ref".equalsIgnoreCase(paramFirst.name)) {
        String ref = paramFirst.value;
          if(ref == null) {
            errorLog.println("Parsing the value for 'ref'"
                +" returned a null string. Can not get SubscriberId for the"
                +" expression ["+refExpr+"].");
            return null;
          } else {
            // refAccessCount is reset only by the constructor, so the cap counts every indirection
            // in this parse, including nested ones.
            if(refAccessCount >= MAX_REF_ACCESSES) {
              errorLog.println("Parsing User Ref Expression exceeded the maximum number of "+
              "accesses ["+MAX_REF_ACCESSES+"] to retrieve a user 'ref' expresion."+
              " Can not get SubscriberId for the expression ["+refExpr+"].");
              return null;
            } else {
              ++refAccessCount;
              try {
                String refUserExpr = AccessManager.getAccessManager().getServicesDB()
                    .getSubscriberRefExpr(ref);
                return parseRefExpression(refUserExpr);
              } catch (DataManagerException dme) {
                errorLog.println("Failed  to retreive user ref expression for the expression ["+
                    ref+"] from ldap cache :"+dme.getMessage());
                return null;
              }
            }
          }
      } else {
        // A null from parseTarget has already been logged; that combination is just left out.
        SubscriberTarget st = parseTarget(list);
        if(st != null) {
          targets.add(st);
        }
      }
    }
		return targets;
	}
	
	/**
	 * Accepts address, dn, login_name or primary_user_name on their own, or vr followed by one of
	 * interfaceName, ifIndex, login_name, primary_user_name, or by address plus interfaceName.
	 * Each accepted shape sets keyType and chooses which value the locator key will hold.
	 */
	private final SubscriberTarget parseTarget(List list) {
		if(list.isEmpty()) return null;
		SubscriberTarget result = null;
		SubscriberId sid = new SubscriberId();
		RefParam param = (RefParam) list.get(0);
		if("address".equalsIgnoreCase(param.name)) {
			String ip = param.value;
			if(ip == null || ip.length() == 0 || list.size() > 1) {
				errorLog.println("Value for 'address' (from User Ref Expression) is "+
				  "either null or empty string or user ref expression contains some other parameter other "+
				  "than the 'address'. Can not get SubscriberId.");
				return null;
			} else {
				// The address also becomes the locator key, and it is sent with a zero timestamp.
				result = new SubscriberTarget(sid, ip);
				keyType = IP_KEY;
				sid.address(new TimedAddress(ip, 0L));
			}

		} else if(VR_KEY.equalsIgnoreCase(param.name)) {
      // vr plus at most two parameters; the only accepted three-parameter shape is vr with both
      // address and interfaceName.
      if(list.size() > 3) {
        errorLog.println("User Ref Expression with more than necessary number " +
        		"of parameters. Can not get SubscriberId.");
        return null;
      }
			String vrName = param.value;
			if(vrName == null || vrName.length() == 0) {
				errorLog.println("Value for 'vr' (from User Ref Expression) is "+
				"either null or empty string. Can not get SubscriberId.");
				return null;
			} else {
        // Removes vr from the combination, so every size check below counts only the parameters
        // that follow it.
        list.remove(0);
        String intfName = null;
        int ifIndex = 0;
        String ipAddress = null;
        String loginName = null;
        String primaryUserName = null;
        for(Iterator it = list.iterator(); it.hasNext();) {          
          param = (RefParam) it.next();
          if("interfaceName".equalsIgnoreCase(param.name)) {
            intfName = param.value;
            if(intfName == null || intfName.length() == 0) {
              errorLog.println("Value for 'intfName' (from User Ref Expression) is "+
                "either null or empty string. Can not get SubscriberId.");
              return null;
            } else if(list.size() == 1){
              result = new SubscriberTarget(sid, vrName);
              keyType = VR_KEY;
              sid.if_name(new InterfaceName(intfName, vrName));
              return result;
            }
          } else if("ifIndex".equalsIgnoreCase(param.name)) {
            String s = param.value;
            if(s == null || s.length() == 0 || list.size() > 1) {
              errorLog.println("Value for 'intfIndex' (from User Ref Expression) is "+
                "either null or empty string or user ref expression contains some other parameter other "+
                "than 'vr' and 'ifIndex'. Can not get SubscriberId.");
              return null;
            } else {
              result = new SubscriberTarget(sid, vrName);
              keyType = VR_KEY;
              try {
                  // A non-numeric index is logged and rejected rather than propagated.
                  ifIndex = Integer.parseInt(s);
                  sid.if_index(new InterfaceIndex(ifIndex, vrName));
                  return result;
              } catch (NumberFormatException nfe) {
                  errorLog.println("Value for 'intfIndex' (from User Ref Expression) is "+
                      "not parsable. Can not get SubscriberId: " + nfe.getMessage());
                  return null;            
              }
            }
          } else if("login_name".equalsIgnoreCase(param.name)) {
            loginName = param.value;
            if(loginName == null || loginName.length() == 0 || list.size() > 1) {
              errorLog.println("Value for 'login_name' (from User Ref Expression) is "+
                "either null or empty string or user ref expression contains some other parameter other "+
                "than 'vr' and 'login_name'. Can not get SubscriberId.");
              return null;
            } else {
              result = new SubscriberTarget(sid, vrName);
              keyType = VR_KEY;
              sid.login_name(loginName);
              return result;
            }
          } else if("primary_user_name".equalsIgnoreCase(param.name)) {
            primaryUserName = param.value;
            if(primaryUserName == null || primaryUserName.length() == 0 || list.size() > 1) {
              errorLog.println("Value for 'primary_user_name' (from User Ref Expression) is "+
                "either null or empty string or user ref expression contains some other parameter other "+
                "than 'vr' and 'primary_user_name'. Can not get SubscriberId.");
              return null;
            } else {
              result = new SubscriberTarget(sid, vrName);
              keyType = VR_KEY;
              sid.primary_user_name(primaryUserName);
              return result;
            }
          } else if("address".equalsIgnoreCase(param.name)) {
            ipAddress = param.value;
            if(ipAddress == null || ipAddress.length() == 0) {
              errorLog.println("Value for 'address' (from User Ref Expression) is "+
                "either null or empty string. Can not get SubscriberId for AddrInterfaceName.");
              return null;
            }
          }
        }
        // Reached for vr alone, for an unknown parameter, or for an interfaceName/address pair.
        // Only the last of these, for example vr="r1",address="a",interfaceName="e0", passes this
        // check.
        if(list.size() > 2 || 
            ipAddress == null || intfName == null ) {
           errorLog.println("Value for 'address' (from User Ref Expression) is "+
             "null or value for 'intfName' is null or " +
             " user ref expression contains some other parameter other "+
             "than 'vr' and 'address' and 'intfName'. Can not get SubscriberId for AddrInterfaceName.");
           return null;
        } else {
          result = new SubscriberTarget(sid, vrName);
          keyType = VR_KEY;
          sid.addr_if_name(new AddrInterfaceName(ipAddress, intfName, vrName));
          return result;
        }
      }
		} else if("dn".equalsIgnoreCase(param.name)) {
			String dn = param.value;
			if(dn == null || dn.length() == 0 || list.size() > 1) {
				errorLog.println("Value for 'dn' (from User Ref Expression) is "+
					"either null or empty string or user ref expression contains some other parameter "+
					"other than 'dn'. Can not get SubscriberId.");
				return null;
			} else {				
				// The dn itself is the locator key and DN_KEY picks the locator.
				result = new SubscriberTarget(sid, dn);
				keyType = DN_KEY;
				sid.dn(dn);
			}
		} else if("login_name".equalsIgnoreCase(param.name)) {
      String loginName = param.value;
      if(loginName == null || loginName.length() == 0 || list.size() > 1) {
        errorLog.println("Value for 'login_name' (from User Ref Expression) is "+
            "either null or empty string or user ref expression contains some other parameter "+
            "other than 'login_name'. Can not get SubscriberId.");
          return null;
      } else {       
          // The login name is both the id and the locator key.
          result = new SubscriberTarget(sid, loginName);
          keyType = LOGIN_NAME_KEY;
          sid.login_name(loginName);
      }      
    } else if("primary_user_name".equalsIgnoreCase(param.name)) {
        String primaryUserName = param.value;
        if(primaryUserName == null || primaryUserName.length() == 0 || list.size() > 1) {
          errorLog.println("Value for 'primary_user_name' (from User Ref Expression) is "+
              "either null or empty string or user ref expression contains some other parameter "+
              "other than 'primary_user_name'. Can not get SubscriberId.");
            return null;
        } else {       
            result = new SubscriberTarget(sid, primaryUserName);
            keyType = PRIMARY_USER_NAME_KEY;
            sid.primary_user_name(primaryUserName);
        }      
	} else {
      errorLog.println("Can not get SubscriberId.");
    }
		return result;
	}

	/**
	 * Calls the Python hook with the raw value and refContext, and converts each item of the
	 * returned sequence with toString. An exception, a missing hook or a result that is not a
	 * sequence all give EMPTY_RESULT.
	 */
	private final List evaluateExpression(String value) {
		
		if(subscriberRefEval == null) {
			errorLog.println("Failed to evaluate the expression ["+
					value+"]. No script available.");
			return EMPTY_RESULT;
		}
		PyObject refStrObjs = null;
		try {
			refStrObjs = subscriberRefEval.__call__(new PyObject[] {
				Py.java2py(value), refContext
			});
		} catch (Exception e) {
			errorLog.println("Failed to evaluate the expression ["+
				value+"]: "+e);
			return EMPTY_RESULT;
		}
		
		if(refStrObjs instanceof PySequence) {
			List result = new ArrayList();
			PySequence refSequence = (PySequence)refStrObjs;
			int count = refSequence.__len__();
			for (int i = 0; i < count; ++i) {
				PyObject item = refSequence.__finditem__(i);
				result.add(item.toString());
			}
			return result;
		} else {
			errorLog.println("Failed to evaluate the expression ["+
				value+"].");
			return EMPTY_RESULT;			
		}
	}

	/**
	 * Uses only the first target. An exception of one of the four listed kinds, whether thrown by
	 * the engine lookup or by getSubscriber itself, invalidates the locator entry and retries
	 * once. Exceptions from the retry propagate to the caller, and any other exception is logged
	 * and gives null.
	 */
	public Subscriber getSubscriber() 
		throws UnknownUserException, NonUniqueUserException, SAEException {
		// Only the SubscriberRef(String) constructor sets vrName; the targets of a ref built from a
		// fragment carry their own keys.
		if(vrName == null && fragment == null) {
			throw new AssertionError("Trying to get a Subscriber, but the virtual router is not defined. " +
		     "Will do nothing.");
		} else {			
      // targets is empty or null after a failed parse or for a "current" ref, so no engine can be
      // chosen.
      if(targets == null || targets.isEmpty()) { 
          errorLog.println("Cannot locate remote engine.");
          return null;
      } else {
        SubscriberTarget target = (SubscriberTarget) targets.get(0);
        String vr = target.vrName;
        SubscriberId id = target.id;
        try {
          SAEAccess sae = lookupSae(vr);
          if(sae == null) {
            errorLog.println("Cannot locate remote engine.");
            return null;
          } else {
            return sae.getSubscriber(id);
          }                
        } catch(Exception e) {
          if((e instanceof SystemException) ||
              (e instanceof UnknownUserException) ||
              (e instanceof NonUniqueUserException) ||
              (e instanceof SAEException)) {
            SAEAccess sae = relookupSae(vr);
            if(sae == null) {
              errorLog.println("Cannot locate remote engine: "+e.getMessage()); 
              return null;
            } else {
              return sae.getSubscriber(id);
            }
          } else {
            errorLog.println("Cannot locate remote engine: "+e.getMessage());  
            e.printStackTrace();
            return null;
          }
        }
      }
		}
	}
  
  /**
   * With any set, only the first target is queried and its slot gets index 0; otherwise
   * getSubscribersAt is used with the given target index.
   */
  public List getSubscribers(int targetIdx, boolean any) 
    throws UnknownUserException, NonUniqueUserException, SAEException {
    if(any) {
      Subscriber s = getSubscriber();
      if(s != null) {
        return Collections.singletonList(new SubscriberSlot(s, 0));  
      } else {
        return Collections.EMPTY_LIST;
      }
    } else {
      return getSubscribersAt(targetIdx);
    }
  }

  /**
   * Applies the same single retry as getSubscriber, but only to the engine lookup. A null result
   * makes getSubscribersAt skip that target.
   */
  private final SAEAccess locateAccess(String vr) {
    try {
      SAEAccess sae = lookupSae(vr);
      if(sae == null) {
        errorLog.println("Cannot locate remote engine.");
        return null;
      } else {
        return sae;
      }                
    } catch(Exception e) {
      if((e instanceof SystemException) ||
          (e instanceof UnknownUserException) ||
          (e instanceof NonUniqueUserException) ||
          (e instanceof SAEException)) {
        SAEAccess sae = relookupSae(vr);
        if(sae == null) {
          errorLog.println("Cannot locate remote engine: "+e.getMessage()); 
          return null;
        } else {
          return sae;
        }
      } else {
        errorLog.println("Cannot locate remote engine: "+e.getMessage());  
        e.printStackTrace();
        return null;
      }
    }
  }

	/**
	 * A targetIdx of -1 queries every target; an index from 0 to size-1 queries only that target.
	 * Each slot records the position of the target that produced it, so with three targets, -1
	 * tags the slots 0, 1 and 2.
	 */
	public List getSubscribersAt(int targetIdx) 
	  throws UnknownUserException, NonUniqueUserException, SAEException {
    if(targets == null) { 
      errorLog.println("Parsing User Ref Expression ["+fragment.getSubscriberRefExpr()
      		+"] for fragment with service name "+fragment.getServiceName()+
        	" resulted in 'empty elements'. Can not get subscribers "+
          "to activate fragment.");
      return Collections.EMPTY_LIST;
		} else if(targetIdx >= targets.size() || targetIdx < -1) {
      errorLog.println("Cannot get a SubscriberId for index "+targetIdx+
          ": not a valid index.");
      return Collections.EMPTY_LIST;
		} else {
      List result = new ArrayList();
      boolean hasIdx = targetIdx > -1;
      Iterator it;
      if(hasIdx) {
        List l = Collections.singletonList((SubscriberTarget)
            targets.get(targetIdx));
        it = l.iterator();
      } else {
        it = targets.iterator();
      }
      // i counts positions in the iterator; when a single index was requested, the slots carry
      // targetIdx instead.
      for(int i = -1; it.hasNext();) {
        i++;
        SubscriberTarget target = (SubscriberTarget) it.next();
        SubscriberId sid = target.id;
        SAEAccess sae = locateAccess(target.vrName);
        if(sae == null) {
          continue;
        }
        int idx = hasIdx ? targetIdx : i;
        // At most 50 subscribers come back in the first call. Any further subscribers are fetched
        // through the remote iterator placed in localIt.
        int num = 50;
        SubscriberIteratorHolder localIt = new SubscriberIteratorHolder();
        IntHolder remain = new IntHolder();
        BooleanHolder member = new BooleanHolder(true);

        Subscriber[] slots = sae.getSubscriberSet(sid, num, localIt, remain);
        try {
        // j starts at remain.value and is reduced by the length of each batch before next_n asks
        // for j more. The loop stops when no iterator was returned or next_n sets member to false.
        for(int j = remain.value;;) {
          for(int m = 0; m < slots.length; ++m) {
            result.add(new SubscriberSlot(slots[m], idx));
          }
          if(localIt.value != null && member.value) {
            j = j - slots.length;
            slots = localIt.value.next_n(j, member);
          } else {
            break;
          }
        }      
        if(remain.value == 0) {
          logSubscriberId(sid, new StringBuffer("No active subscriber session found for subscriber "+
              "identified by ["), sae);          
        }
        } finally {
        // The remote iterator is destroyed even when paging throws, so it is not left open on the
        // engine.
        if(localIt.value != null) {
          localIt.value.destroy();
        }
        }
      }
      if(result.isEmpty()) {
        return Collections.EMPTY_LIST;
      } else {
        return result;
      }
		}
	}

	/**
	 * Synchronized on this instance, while the engine cache below is synchronized on the shared
	 * static map. The locator is chosen by keyType and the key is resolved to a CORBA reference
	 * string. The SAEAccess feature cached for that reference is narrowed on each call.
	 */
	private final synchronized SAEAccess lookupSae(String key)
	  throws ConfigUnavailableException, FeatureNotInstalled, 
	    IllegalArgumentException, AmbiguousKeyException, 
	    NicInternalException {
		if(key == null) {
			errorLog.println("Cannot locate remote engine. "+
				"Key used to locate it has null value.");
			return null;
		} else {
			saeLocator = NicProxyManager.getInstance().
        getLocator(keyType);
			if(saeLocator == null) {
		  	errorLog.println("Can not locate remote engine for key: "+key+
		    	". Correspondent nic proxy has 'null' value.");
				return null;
			} else {
		  	CorbaRefSaeId sae_id = (CorbaRefSaeId) saeLocator.lookupSae(
		    	new NicKey(key));
		  	String saeRef = null;
		  	if(sae_id != null) {
          		saeRef = sae_id.getReference();
		  	}
		  	if(saeRef == null || saeRef.length() == 0) {
          		errorLog.println("Can not locate remote engine for key: "+key);
          		return null;
		  	} else {
				SAEFeature feature;
				synchronized(engineCache) {
				Map store = ((Map) engineCache.get(saeRef));
				if(store == null) {
		  			store = new HashMap();
		  			engineCache.put(saeRef, store);
				}
				feature = (SAEFeature) store.get("SAEAccess");
				if(feature == null) {
		  			// The ORB conversion and the remote getFeature call happen only the first time
		  			// a reference is seen; later calls reuse the stored feature.
		  			org.omg.CORBA.Object obj = orb.string_to_object(saeRef);
		  			feature = ServiceActivationEngineHelper.narrow(obj).
		    			getFeature("SAEAccess");
		  			store.put("SAEAccess", feature);
				}
				}
				return SAEAccessHelper.narrow(feature);
		  	}
			}
		}
	}

	private final SAEAccess relookupSae(String key) {
		// Clears the locator's cached result for this key so that the following lookup asks for
		// the reference again. Every failure of that lookup is turned into null.
		saeLocator.invalidateLookup(new NicKey(key), null); 
		try {
			return lookupSae(key);
		} catch (Exception e) {
			errorLog.println("Cannot locate remote engine: "+e.getMessage()); 
			return null;
		} 
	}

	/**
	 * Synchronized like lookupSae, but the setters and parseRefExpression assign targets without
	 * that lock.
	 */
	public synchronized int getTargetCount() {
		if (targets == null) {
			return 0;
		} else {
			return targets.size();
		}
	}

  // switch values are the discriminator values of SubscriberId
  private final void logSubscriberId(SubscriberId id, StringBuffer buff, SAEAccess sae) {
    // The message is built only while debug output is active. A discriminator with no matching
    // case appends nothing before the closing "] and sae: " part.
    if (debugLog.isActive() && id != null) {
      switch (id.discriminator().value()) {
      default:
        break;
      case 0:
        TimedAddress ta = id.address();
        buff.append("IP address: ").append(ta.ipAddress).
          append(" and timestamp: ").append(ta.timestamp);
        break;
      case 1:
        buff.append("dn: ").append(id.dn());
        break;
      case 3:
        InterfaceName ifName = id.if_name();
        buff.append("interface name: ").append(ifName.intfName).
          append(" and virtual router name: ").append(ifName.vrName);
        break;
      case 4:
        InterfaceIndex intfIndex = id.if_index();
        buff.append("interface index: ").append(intfIndex.index).
          append(" and virtual router name: ").append(intfIndex.vrName);
        break;
      case 8:
        buff.append("session ID: ").append(id.sessionId());
        break;
      case 9:
        buff.append("session Handle: ").append(id.sessionHandle());
        break;
      case 2:
        buff.append("login name: ").append(id.login_name());
        break;
      case 5:
        buff.append("primary user name: ").append(id.primary_user_name());
        break;
      case 6:
        AddrInterfaceName addrIfName = id.addr_if_name();
        buff.append("IP address: ").append(addrIfName.ipAddress).
          append(", interface name: ").append(addrIfName.intfName).
          append(" and virtual router name: ").append(addrIfName.vrName);
        break;
      case 7:
        TunnelSession tunnelSession = id.tunnel_session();
        buff.append("L2TP tunnel ID: ").append(tunnelSession.tunnelId).
          append(", L2TP session ID in the specified tunnel: ").
          append(tunnelSession.tunnelSessionId).
          append(" and virtual router name: ").append(tunnelSession.vrName);
        break;
      }
      buff.append("] and sae: ").append(sae);
      debugLog.println(buff.toString());
    }
  }

	/**
	 * Leaves fragment, session, expressionList and refAccessCount untouched; both constructors
	 * call it first.
	 */
	private final void reset() {
		dn = null;
		ip = null;
		sessionId = null;
		vrName = null;
		current = false;
		refContext = null;
		targets = null;
		saeLocator = null;
		keyType = null;
    hasExpressionList = false;
	}

	/**
	 * Used with the setters: keyType is VR_KEY, and each setter locates its single target by this
	 * virtual router.
	 */
	public SubscriberRef(String vrName) {
		reset();
		this.vrName = vrName;
		keyType = VR_KEY;
	}

  /**
   * A non-empty expressionList takes precedence over the fragment's ref expression. Without the
   * Python hooks, or when the dictionary function is missing, targets stays null and later queries
   * return nothing.
   */
  public SubscriberRef(ServiceFragment fragment, 
      AggregateServiceSession serviceSession, List expressionList) {
            reset();
    this.fragment = fragment;
    this.session = serviceSession;
    this.expressionList = expressionList;
    String refExpr = fragment.getSubscriberRefExpr();
    hasExpressionList = this.expressionList != null && 
                                      !this.expressionList.isEmpty();
    if(!hasExpressionList && (refExpr == null || refExpr.length() == 0)) {
      errorLog.println("User Ref Expression initialized with null or empty string. "+
          "Nothing will be done.");
    } else {
      // The class lock makes the lazy interpreter lookup run once even when several sessions build
      // refs at the same time.
      synchronized(this.getClass()) {
  			if(interpreter == null) {
  				interpreter = (PythonInterpreter) Main.theComponentRegistry.get("Extension.interpreter");
  				if(interpreter != null && interpreter.get("Ssp") != null) {
  				  subscriberRefEval = interpreter.get("Ssp").__findattr__("subscriberRefEval");
  				  subscriberRefDict = interpreter.get("Ssp").__findattr__("subscriberRefDict");
  				}
  			}            
      }
		  if(subscriberRefEval != null) {
        if(subscriberRefDict == null) {
            errorLog.println("Failed to load subscriberRefDict.");
            return;
        }
        try {
          // The context is built from the user session's Ucc and the service session. If this
          // fails, refContext stays null, but parsing still goes ahead.
          refContext = subscriberRefDict.__call__(new PyObject[]{
            Py.java2py(serviceSession.getUserSession().getUcc()),
            Py.java2py(serviceSession)
          });
        } catch(Exception e) {
          errorLog.println("Failed to generate subscriber user ref dictionary:"+ 
            e.getMessage());
        }
			  refAccessCount = 0;
        if(hasExpressionList) {
          // Clearing refExpr makes parseRefExpression take the ready-made list branch and not the
          // regex branch.
          refExpr = null;
        }
        targets = parseRefExpression(refExpr);
		  } else {
        errorLog.println("Failed to load subscriberRefEval.");
      }
    }
  }
}
