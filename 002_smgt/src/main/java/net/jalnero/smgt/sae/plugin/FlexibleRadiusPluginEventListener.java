/*
 * Turns configured expressions into RADIUS attributes by having a Jython script evaluate them.
 * loadConfig parses property keys of the form <action>.<id> into two lookup tables: one for plain
 * attribute ids and one for vendor attributes, each grouped by action code. When a packet is
 * built, appendEventAttributes asks the script for a dictionary for the event. It then evaluates
 * each expression whose action code covers the requested bits, appends the results by attribute
 * type, and lets the subclass finalize the packet. appendResponseAttributes walks the same tables
 * the other way, feeding values found in a response into the expressions. A read/write lock stops
 * readers from seeing the tables while a reload replaces them.
 */
package net.jalnero.smgt.sae.plugin;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.radius.BufferException;
import net.jalnero.smgt.sae.radius.RadiusDict;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusUtils;
import net.jalnero.smgt.sae.util.CIHashMap;
import net.jalnero.smgt.sae.util.ReadWriteLock2;

import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyInteger;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PySequence;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

public abstract class FlexibleRadiusPluginEventListener extends RadiusPluginEventListener
{
    // flag for attribute evaluation error handling
    public static final int IGNOREERR = 0;
    public static final int STRICTERR = 1;
    /**
     * handleError compares only against IGNOREERR. attr_error is parsed as a plain integer, so any
     * value other than 0, not just 1, makes evaluation errors throw.
     */
    int attrErrorMode;

    // Script interpreter engine
    PythonInterpreter interpreter;

    // Reference to the evaluate function in the loaded script
    PyObject evalFunction;

    // Reference to the build dictionary function
    PyObject dictFunction;

    // Logging components
    LogWriter    errorLog;
    LogWriter    warnLog;
    LogWriter    debugLog;

    /**
     * Rebuilt from scratch on every loadConfig, so attributes that configuration added to the
     * dictionary exist only while their entries stay configured.
     */
    RadiusDict         radiusDict;
    /**
     * loadConfig is the only writer. Both append methods hold the read side, so evaluation never
     * walks tables that are half replaced.
     */
    ReadWriteLock2     sessionGuard;

    // Lookup tables for determining which attributes to send
    // in response to a particular condition.
    CIHashMap attrMappings;
    /**
     * Both tables map an Integer action code to a HashMap from attribute key to expression string.
     * attrMappings keys are Byte attribute ids and vendorAttrMappings keys are VendorAttrKey
     * instances.
     */
    CIHashMap vendorAttrMappings;

    // Network information stores by plugin for accounting use.
    Integer localNasIp;

    /**
     * Looks up the script interpreter and its evaluation functions.
     * Returns null to abort the load when they are not available.
     */
    public PluginEventListener init(String name, Properties properties)
    {
        // Both script functions are looked up on the Ssp object of the shared interpreter
        // registered as Extension.interpreter. If the interpreter or Ssp is missing, the functions
        // stay null and the check below aborts.
        interpreter = (PythonInterpreter)Main.theComponentRegistry.get("Extension.interpreter");

        if (interpreter!=null && interpreter.get("Ssp")!=null) {
            evalFunction = interpreter.get("Ssp").__findattr__("flexRadiusEval");
            dictFunction = interpreter.get("Ssp").__findattr__("flexRadiusDict");
        }

        if (evalFunction==null || dictFunction==null) {
            // This class never assigns errorLog, so a subclass has to set it before calling this
            // init.
            errorLog.println("Failed to load scripts.");
            return null;
        }

        return super.init(name, properties);
    }

    void loadConfig(String name, Properties properties)
    {
        // The superclass settings load before the write lock is taken; only the tables built below
        // are guarded.
        super.loadConfig(name, properties);
        // Hold the write lock while the configuration is replaced.
        sessionGuard.acquireWrite();

        // New objects replace the old tables, so entries removed from the properties disappear on
        // reload instead of lingering.
        radiusDict             = new RadiusDict("flexRadius");
        attrMappings           = new CIHashMap();
        vendorAttrMappings     = new CIHashMap();

        try {
            // The long is narrowed to int. A value above 2147483647 wraps negative, e.g.
            // 3232235521 becomes -1062731775.
            localNasIp = new Integer((int)IpAddressUtil.getLong(accountingLocalAddress));

            // Process the template section.
            String templatePrefix = new StringBuffer().append(properties.getProperty(configPrefix+"template")).append('.').toString();
            if(templatePrefix != null) {
                // Template entries are registered before the attr. entries. An attr. entry with
                // the same action and key therefore replaces the template expression through
                // addMapping's put.
                registerAttributeMappings(filterPropertiesByPrefix(templatePrefix, properties));
            }

            // Setting the configuration for attr_error
            String attrError = properties.getProperty(configPrefix+"attr_error", "0");
            try {
                // If parsing fails, attrErrorMode keeps its previous value, which starts as
                // IGNOREERR from the constructor.
                attrErrorMode=Integer.parseInt(attrError);
            } catch (NumberFormatException nfe) {
                errorLog.println(new StringBuffer("Failed to parse attr_error for plugin ")
                                  .append(name).append(", the old or default attr_error was not changed")
                                  .toString());
            }

            // Process the local override section.
            String attrPrefix = configPrefix+"attr.";
            // Keys of the form <configPrefix>attr.<action>.<id> reach registerAttributeMappings as
            // <action>.<id>.
            registerAttributeMappings(filterPropertiesByPrefix(attrPrefix, properties));

            // Runs last and still inside the write lock, so the script receives the localNasIp
            // computed above together with the new tables.
            updateLocalDictionary();

        } finally {
            sessionGuard.releaseWrite();
        }
    }

    /**
     * Update the local attribute store (radius dictionary) in the script
     * with localNasId and localNasIp.
     */
    private final void updateLocalDictionary() {
        // Both entries are overwritten on each reload. If the script object is missing, the tables
        // stay loaded but the script keeps its old values.
        PyDictionary localDictionary = (PyDictionary)interpreter.get("Ssp").__findattr__("flexRadiusLocalDict");
        if (localDictionary == null) {
            errorLog.println("Failed to update radius local dictionary.");
            return;
        }
        localDictionary.__setitem__(Py.java2py("localNasId"), Py.java2py(nasId));
        localDictionary.__setitem__(Py.java2py("localNasIp"), Py.java2py(localNasIp));
    }

    /**
     * Returns the properties whose keys start with the prefix, with the prefix removed.
     */
    private final Properties filterPropertiesByPrefix(String prefix, Properties properties)
    {
        // For example, with prefix "a.b." the key "a.b.x.1" becomes "x.1". Keys without the prefix
        // are dropped, and values are copied unchanged.
        Properties attrProperties = new Properties();
        Iterator keyIterator = properties.keySet().iterator();
        while(keyIterator.hasNext()) {
            String property = (String)keyIterator.next();
            Object propertyValue = properties.get(property);
            if(property.startsWith(prefix)) {
                // trim the prefix
                String trimmedKey = property.substring(prefix.length());
                // Iteration covers only keys stored directly in the Properties object, not its
                // defaults.
                attrProperties.put(trimmedKey, propertyValue);
            }
        }
        return attrProperties;
    }

    /**
     * Parses &lt;actions&gt;.&lt;id&gt; keys and registers their value expressions.
     */
    private final void registerAttributeMappings(Properties attrProperties)
    {
        // Each key is <action>.<id>, with an optional type suffix or vendor part. A malformed
        // entry is logged to warnLog and skipped instead of failing the load.
        Iterator keyIterator = attrProperties.keySet().iterator();
        while(keyIterator.hasNext()) {
            String propertyKey = (String)keyIterator.next();
            // getProperty returns null when the stored value is not a String, which is what the
            // null check catches.
            String expressionKey = attrProperties.getProperty(propertyKey);

            // parse the valueExpression
            if(expressionKey == null) {
                warnLog.println(new StringBuffer("No <expression> defined in: ")
                                 .append(propertyKey)
                                 .toString());
                continue;
            }
            // Only the first dot separates the action. Everything after it, dots included, is the
            // id part.
            int propertyDotIndex = propertyKey.indexOf('.');
            if(propertyDotIndex == -1) {
                // <actions>.<id> is required; ignore this attribute.
                warnLog.println(new StringBuffer("ignore: ").append(configPrefix)
                                                             .append(propertyKey)
                                                             .toString());
                continue;
            }
            // Parse the action
            String action = propertyKey.substring(0, propertyDotIndex);
            // getActionCode returns 0 for an action it does not accept. Any other result becomes
            // the outer table key.
            int actionBits = RadiusDict.getActionCode(action);
            if (actionBits == 0) {
                warnLog.println(new StringBuffer("ignore: ").append(configPrefix)
                                                             .append(propertyKey)
                                                             .toString());
                continue;
            }

            // The id part is everything after the first dot, such as "26.V.T" for a vendor entry.
            String key = propertyKey.substring(propertyDotIndex+1);
            byte attrID = 0;
            if (key == null || key.length() == 0) {
                warnLog.println(new StringBuffer("No <id>: defined in: ")
                                 .append(propertyKey)
                                 .toString());
                continue;
            }
            // A bare decimal id in the byte range -128..127 is handled here. Keys such as "200" or
            // "Foo.T" make Byte.valueOf throw and fall through to the name and vendor parsing
            // below.
            try {
                // Parse for RADIUS well know id
                attrID = Byte.valueOf(key);

                // Check if we support this attribute so we can fail on startup if an
                // attribute is unregistered.
                int attrType = radiusDict.getAttrType(attrID);
                // An id taken on this path must already be in the dictionary, because no type
                // suffix can accompany it.
                if(attrType == -1) {
                    warnLog.println(new StringBuffer("Invalid <id> defined in: ")
                                     .append(propertyKey)
                                    .toString());
                    continue;
                }
                addMapping(attrMappings, actionBits, new Byte(attrID), expressionKey);
                continue;
            } catch(NumberFormatException ignore) {
                // Normal case for handling non RADIUS well known id
            }

            // Keys starting with "26." or, ignoring case, "vendor-specific." are vendor
            // attributes. Everything else is a numeric id above 127 or an attribute name,
            // optionally followed by .<type>.
            if(!key.startsWith("26.") & !key.toLowerCase().startsWith("vendor-specific.")) {
                int keyDotIndex = key.indexOf('.');
                String attrTypeKey = null;
                int attrType = 0;

                // <id>.<type>
                if(keyDotIndex != -1) {
                    // For "Foo.T" this gives key "Foo" and attrTypeKey "T". Without a dot,
                    // attrTypeKey stays null.
                    attrTypeKey = key.substring(keyDotIndex+1);
                    key = key.substring(0, keyDotIndex);
                }

                // Accept a numeric id (128 to 255 map onto the signed byte range) or an attribute name.
                try {
                    attrID = RadiusPacketDelegateImpl.parseAttrId(key);
                } catch(NumberFormatException ignore) {
                    // A key that is not numeric is resolved as an attribute name through the
                    // dictionary.
                    attrID = radiusDict.getAttrID(key);
                }

                // -1 marks an id that could be resolved neither as a number nor as a name.
                if (attrID == -1) {
                    warnLog.println(new StringBuffer("Invalid <id> defined in: ")
                                 .append(propertyKey)
                                 .toString());
                    continue;
                }

                // Attribute not in the dictionary: register it with the configured type.
                attrType = radiusDict.getAttrType(attrID);
                // Only an id the dictionary lacks is registered under the suffix type. For an id
                // it already knows, the suffix is ignored and the dictionary type is used.
                if (attrType == -1) {

                    // Check if we have a valid attribute type defined.
                    attrType = RadiusDict.stringToContenttype(attrTypeKey);
                    // stringToContenttype returns 0 for an unusable type, and the entry is
                    // rejected before anything is added to the dictionary.
                    if (attrType!=0) {
                        radiusDict.addAttribute(attrID, key, (byte)attrType);
                        addMapping(attrMappings, actionBits, new Byte(attrID), expressionKey);
                    } else
                    {
                        warnLog.println(new StringBuffer("Invalid <id> defined in: ")
                                     .append(propertyKey)
                                     .toString());
                        continue;
                    }
                } else {
                    addMapping(attrMappings, actionBits, new Byte(attrID), expressionKey);
                    continue;
                }

            } else {
                // vendor specific
                String vendorKey = key.substring(key.indexOf('.')+1);
                if (vendorKey.indexOf('.') == -1) {
                    warnLog.println(new StringBuffer("Wrong vendor id or type defined: ")
                                     .append(propertyKey)
                                     .toString());
                    continue;
                }
                String vendorIdKey = vendorKey.substring(0, vendorKey.indexOf('.'));
                vendorKey = vendorKey.substring(vendorKey.indexOf('.')+1);
                String vendorType;
                String vendorAttrType;
                if (vendorKey.indexOf('.')!=-1) {
                  vendorAttrType = vendorKey.substring(vendorKey.indexOf('.')+1);
                  vendorType = vendorKey.substring(0, vendorKey.indexOf('.'));
                } else {
                  vendorAttrType = "";
                  vendorType = vendorKey;
                }

                // Make an attribute lookup table and cache this away
                // somewhere for later use.
                VendorAttrKey vendorAttrKey = null;
                int vendorid = 0;
                int vendorAttrID = 0;

                // The vendor id is resolved first because the vendor type lookup needs it. Only
                // NumberFormatException from these lookups is turned into a warning.
                try {
                  // Parse vendor id
                  vendorid = radiusDict.getVendorId(vendorIdKey);

                  // Parse vendor attribute type
                  vendorAttrID = radiusDict.getVendorType(vendorType, vendorid);
                } catch (NumberFormatException nfe) {
                    warnLog.println(new StringBuffer("Wrong vendor id or type defined: ")
                                     .append(propertyKey)
                                     .toString());
                    continue;
                }

                // The possibly empty suffix is resolved together with the vendor type and id. A
                // result of 0 means no usable type.
                int attrType = radiusDict.getContentType(vendorAttrType, vendorType, vendorid);
                if (attrType == 0) {
                    warnLog.println(new StringBuffer("Wrong vendor attribute type defined: ")
                                     .append(propertyKey)
                                     .toString());
                    continue;
                }
                // The vendor type is narrowed to a byte, so a value such as 300 is stored as 44.
                vendorAttrKey = new VendorAttrKey(vendorid, (byte)vendorAttrID, (byte)attrType);

                addMapping(vendorAttrMappings,
                           actionBits, vendorAttrKey, expressionKey);
            }
        }

    }

    /**
     * Stores the value under the key in the map kept for the action bits.
     */
    private final void addMapping(Map target, int actionBits,
                                  Object key, Object value)
    {
        // The inner HashMap is created the first time an action code is seen. A second mapping
        // with an equal key under the same action replaces the earlier expression.
        Integer actionKey = new Integer(actionBits);
        HashMap attrMap = (HashMap)target.get(actionKey);
        if (attrMap==null) {
            attrMap = new HashMap();
            target.put(actionKey, attrMap);
        }
        attrMap.put(key, value);
    }

    /**
     * Appends addition attributes from the event to the packet.
     */
    void appendEventAttributes(RadiusPacket packet, int actionBits, PluginEvent event)
	throws RadiusException
    {
        // Held across both table walks so that a concurrent loadConfig cannot swap the tables
        // mid-packet.
        sessionGuard.acquireRead();
        PyObject dictionary = null;
        try {
          try {
            // The script builds one dictionary per packet from the event. A failure here always
            // throws, whatever attrErrorMode is, because handleError is not consulted.
            dictionary = dictFunction.__call__(new PyObject[]{Py.java2py(event)});
          } catch (Exception e) {
            String message = new StringBuffer("Failed to generate flex radius dictionary:")
                             .append(e.getMessage())
                             .toString();
            throw new RadiusException(message);
          }

          // Process the basic attributes
          Set<Entry> basicMaps = attrMappings.entrySet();
          Iterator<Entry> basicEntries = basicMaps.iterator();
          while (basicEntries.hasNext()) {
              Entry thisEntry = basicEntries.next();
              // A group applies only when its code contains every requested bit. For a request of
              // 258, a group coded 262 is used (262 & 258 = 258), and one coded 260 is skipped
              // (260 & 258 = 256).
              if ((((Integer)thisEntry.getKey()).intValue() & actionBits)!=actionBits)
                  continue;
              Map basicSubMap = (Map)thisEntry.getValue();
              Set<Entry> basicSubMaps = basicSubMap.entrySet();
              Iterator<Entry> basicSubEntries = basicSubMaps.iterator();
              while (basicSubEntries.hasNext()) {
                  Entry basicSubMapEntry = basicSubEntries.next();
                  Byte theId = (Byte)basicSubMapEntry.getKey();
                  String expString = (String)basicSubMapEntry.getValue();

                  // The vendor arguments are 0 here because appendValue reads them only when the
                  // attribute id is 26.
                  evaluateAndAppend(packet, theId.byteValue(),
                                    radiusDict.getAttrType(theId.byteValue()),
                                    expString, 0, (byte)0, dictionary);
              }
          }

          // Process the Vendor attributes
          Set<Entry> vendorMaps = vendorAttrMappings.entrySet();
          Iterator<Entry> vendorEntries = vendorMaps.iterator();
          while (vendorEntries.hasNext()) {
              Entry thisEntry = vendorEntries.next();
              if ((((Integer)thisEntry.getKey()).intValue() & actionBits)!=actionBits)
                  continue;
              Map vendorSubMap = (Map)thisEntry.getValue();
              Set<Entry> vendorSubMaps = vendorSubMap.entrySet();
              Iterator<Entry> vendorSubEntries = vendorSubMaps.iterator();
              while (vendorSubEntries.hasNext()) {
                  Entry vendorSubMapEntry = vendorSubEntries.next();
                  VendorAttrKey theId = (VendorAttrKey)vendorSubMapEntry.getKey();
                  String expString = (String)vendorSubMapEntry.getValue();

                  // Vendor values are sent as attribute 26 with the type stored in the key, not a
                  // type looked up in the dictionary.
                  evaluateAndAppend(packet, (byte)26, theId.attrType, expString,
                                    theId.vendorId, theId.vendorAttrId,
                                    dictionary);
              }
          }
        } finally {
            sessionGuard.releaseRead();
        }

        // Runs after the read lock is released, and only when no exception left the loops, such as
        // one thrown by handleError in strict mode.
        finalizePacket(packet);
    }

    /**
     * Evaluates the expression and appends the result to the packet.
     *
     * @param dictionary - Constructed PyArray
     */
    void evaluateAndAppend(RadiusPacket packet, byte attrId, byte attrType, String expString, int vendorId, byte vendorAttrId, PyObject dictionary) throws RadiusException
    {
        PyObject value;
        try {
            // The third argument is None here. appendResponseAttributes passes a response value in
            // that slot instead.
            value = evalFunction.__call__(new PyObject[]{Py.java2py(expString), dictionary, Py.None});
        } catch (Exception e) {
            handleError( new StringBuffer("Failed to evaluate the value expression for attribute id ")
                           .append(attrId).append(" : ").append(e).append(" [").append(expString).append(']')
                           .toString());
            // In IGNOREERR mode, returning here simply leaves this attribute out of the packet.
            return;
        }

        // User-Password (2) and CHAP-Password (3)
        if (attrId==2 || attrId==3){
            // A result that is not a string becomes an empty password.
            String passwordValue = "";
            if (value instanceof PyString)
                passwordValue = ((PyString)value).toString();
            if (attrId==3)
                packet.addChapPassword(passwordValue);
            else {
                // This limit throws regardless of attrErrorMode and aborts the whole packet.
                if (passwordValue.length() > 128)
                    throw new RadiusException("The password can not be larger than 128 character.");
                packet.addPasswordAttribute(passwordValue);
            }
            return;
        }

        // Attribute 49 is appended only for a non-zero integer
        if (attrId == 49) {
            // A non-integer result or the integer 0 suppresses attribute 49 entirely.
            if (!(value instanceof PyInteger))
                return;
            if (((PyInteger)value).getValue() == 0)
                return;
        }

        // Don't append empty attribute
        if (value instanceof PyNone) {
            return;
        }

        // Jython strings are sequences too, so they are excluded to avoid one attribute per
        // character. A list or tuple adds one attribute per element; for example, [1, 2] adds the
        // attribute twice.
        if ((value instanceof PySequence) && !(value instanceof PyString)) {
            PySequence list = (PySequence)value;
            int len = list.__len__();
            for(int i=0; i<len; i++) {
                appendValue(list.__finditem__(i), attrId, attrType, packet, vendorId, vendorAttrId);
            }
        } else {
            appendValue(value, attrId, attrType, packet, vendorId, vendorAttrId);
        }
    }

    /**
     * Appends a single evaluated value according to the attribute type.
     */
    private final void appendValue(PyObject value, byte attrId, byte attrType,
                                   RadiusPacket packet, int vendorId, byte vendorAttrId) throws RadiusException
    {
        // Types 1, 3 and 4 take integers, 2 takes Latin-1 strings and 5 takes UTF-8 strings. Any
        // other type appends nothing and reports nothing. An attribute id of 26 selects the vendor
        // form, addressed by vendorId and vendorAttrId.
        switch (attrType) {
            case 1:
            case 3:
            case 4:
            if (value instanceof PyInteger) {
                if (attrId!=26)
                    packet.addIntAttribute(((PyInteger)value).getValue(), attrId);
                else
                    packet.addVendorLongAttribute(((PyInteger)value).getValue(), vendorId, vendorAttrId);
            } else {
                handleError(new StringBuffer("Failed to append attribute ")
                              .append(attrId).append(" since the attribute type is invalid")
                              .append(value.toString()).append(", it might be a configuration problem")
                              .toString());
            }
            break;
            case 2:
            if (value instanceof PyString) {
                String buffer = ((PyString)value).toString();
		try {
                    // getBytes replaces characters outside ISO-8859-1 with '?'. Every Java
                    // platform must provide this charset, hence the AssertionError rather than
                    // handleError.
                    byte[] array = buffer.getBytes("ISO-8859-1");
                    if (attrId!=26)
                        packet.addAttribute(array, attrId);
                    else
                        packet.addVendorAttribute(array, vendorId, vendorAttrId);
                } catch(UnsupportedEncodingException uee) {
                    throw new AssertionError("ISO-8859-1 not available");
		}
            } else {
                handleError(new StringBuffer("Failed to append attribute ")
                              .append(attrId).append(" since the attribute type is invalid")
                              .append(value.toString()).append(", it might be a configuration problem")
                              .toString());
            }
            break;
            case 5:
            if (value instanceof PyString) {
                String buffer = ((PyString)value).toString();
                try {
                  // Multi-byte characters grow the attribute, e.g. a 3-character string with one
                  // two-byte character yields 4 bytes.
                  byte[] array = buffer.getBytes("UTF-8");
                  if (attrId!=26)
                      packet.addAttribute(array, attrId);
                  else
                      packet.addVendorAttribute(array, vendorId, vendorAttrId);
                } catch (UnsupportedEncodingException ignore) {
                  handleError(new StringBuffer("Failed to append attribute id ").append(attrId).append(" in UTF_8").toString());
                }
            } else {
              handleError(new StringBuffer("Failed to append attribute ")
                              .append(attrId).append(" since the attribute type is invalid")
                              .append(value.toString()).append(", it might be a configuration problem")
                              .toString());
            }
            break;
		}
    }

    /**
     * Process the attributes that are specific to a particular event.
     */
    abstract void finalizePacket(RadiusPacket packet)
        throws RadiusException;

    /**
     * Throw the error and abort the processing or log out the error
     */
    void handleError(String message)
	throws RadiusException
    {
        // In IGNOREERR mode the message goes to debugLog and the caller carries on, normally
        // skipping just the current attribute or value. Any other mode throws RadiusException and
        // ends the whole operation.
        if (attrErrorMode==IGNOREERR) {
            debugLog.println(message);
        } else {
            throw new RadiusException(message);
        }
    }

    /**
     * Evaluates the configured expressions against the attributes of the response.
     */
    void appendResponseAttributes(AuthPluginEvent eventRequest, RadiusPacket eventResponse, int actionBits)
	throws RadiusException
    {
        // The read lock covers the whole walk, including script calls, so a reload waits until
        // every expression has been evaluated.
        sessionGuard.acquireRead();
        try {
        PyObject dictionary = null;
        try {
            // The dictionary is built from the request event, while the values evaluated come from
            // the response packet.
            dictionary = dictFunction.__call__(new PyObject[]{Py.java2py(eventRequest)});
        } catch (Exception e) {
            String message = new StringBuffer("Failed to generate flex radius dictionary:")
                             .append(e.getMessage())
                             .toString();
            throw new RadiusException(message);
        }

        Iterator basicMaps = attrMappings.entrySet().iterator();
        Map cachedMaps = null;
        while (basicMaps.hasNext()) {
            // The response map is fetched once, and only when at least one mapping exists.
            if (cachedMaps==null)
                cachedMaps = eventResponse.getAttributeMap();
            Entry thisEntry = (Entry)basicMaps.next();
            if ((((Integer)thisEntry.getKey()).intValue() & actionBits)!=actionBits)
                continue;
            Map basicSubMap = (Map)thisEntry.getValue();
            Set<Entry> basicSubMaps = basicSubMap.entrySet();
            Iterator<Entry> basicSubEntries = basicSubMaps.iterator();
            Object[] list = null;
            while (basicSubEntries.hasNext()) {
                Entry basicSubMapEntry = basicSubEntries.next();
                Byte theId = (Byte)basicSubMapEntry.getKey();
                String expString = (String)basicSubMapEntry.getValue();
                byte key = theId.byteValue();
                byte attrType = radiusDict.getAttrType(key);
                // The reset means that a failed conversion, or a type none of the cases handle,
                // leaves null and skips evaluation rather than reusing the previous attribute's
                // values.
                list = null;
                // The response map is keyed by Byte id, and each entry holds a list of the raw
                // values for every instance of that attribute.
                List valueList = (List)cachedMaps.get(theId);
                if (valueList==null || valueList.size()==0) {
                    handleError(new StringBuffer("Attribute ID:")
                                  .append(key).append(" not found")
                                  .toString());
                    continue;
                }

                try {
                    switch (attrType) {
                    case 1:
                    case 3:
                    case 4:
                        list = RadiusUtils.toIntegers(valueList);
                        break;
                    case 2:
                        list = RadiusUtils.toStringsLatin1(valueList);
                        break;
                    case 5:
                        list = RadiusUtils.toStringsUtf8(valueList);
                        break;
                    }
                } catch (BufferException e) {
                  handleError(e.getMessage());
                } catch (UnsupportedEncodingException e) {
                  handleError(e.getMessage());
                }

                evaluateResponseValues(dictionary,expString, list);
            }
        }

        // Process the Vendor attributes
        basicMaps = vendorAttrMappings.entrySet().iterator();
        cachedMaps = null;
        while (basicMaps.hasNext()) {
            if (cachedMaps==null)
                cachedMaps = eventResponse.getVendorAttributeMap();
            Entry thisEntry = (Entry)basicMaps.next();
            if ((((Integer)thisEntry.getKey()).intValue() & actionBits)!=actionBits)
                continue;
            Map basicSubMap = (Map)thisEntry.getValue();
            Set<Entry> basicSubMaps =  basicSubMap.entrySet();
            Iterator<Entry> basicSubEntries = basicSubMaps.iterator();
            while (basicSubEntries.hasNext()) {
                Entry basicSubMapEntry = basicSubEntries.next();
                VendorAttrKey theId = (VendorAttrKey)basicSubMapEntry.getKey();
                String expString = (String)basicSubMapEntry.getValue();
                Object[] list = null;
                List valueList = null;
                // Vendor values sit two levels deep: Integer vendor id, then Byte vendor attribute
                // id, then the list of raw values.
                Map agentSubMap = (Map)cachedMaps.get(new Integer(theId.vendorId));
                if (agentSubMap==null || (valueList=(List)agentSubMap.get(new Byte(theId.vendorAttrId)))==null
                    || valueList.size()==0)
                {
                  handleError(new StringBuffer("Vendor id ").append(theId.vendorId)
                                    .append(" attribute ID:").append(theId.vendorAttrId)
                                    .append(" not found").toString());
                  continue;
                }

                try {
                    // The type stored in the key at configuration time decides the conversion.
                    switch (theId.attrType) {
                    case 1:
                    case 3:
                    case 4:
                        list = RadiusUtils.toIntegers(valueList);
                        break;
                    case 2:
                        list = RadiusUtils.toStringsLatin1(valueList);
                        break;
                    case 5:
                        list = RadiusUtils.toStringsUtf8(valueList);
                        break;
                    }
                } catch (BufferException e) {
                  handleError(e.getMessage());
                } catch (UnsupportedEncodingException e) {
                  handleError(e.getMessage());
                }

                evaluateResponseValues(dictionary, expString, list);
            }
        }
        } finally {
            // Released even when a strict-mode error leaves the loops early.
            sessionGuard.releaseRead();
        }
    }

    /**
     * Evaluates the expression once for each value.
     *
     * @param expString - Expressing string
     * @param list      - Object array of values
     */
    private final void evaluateResponseValues(PyObject dictionary, String expString, Object[] list)
        throws RadiusException
    {
            // Null arrives when conversion failed or the type matched no case.
            if (list==null)
                return;

            try {
              // Each value is passed in the third argument slot, and the results are discarded.
              // The try surrounds the whole loop, so the first failure stops the remaining values
              // of this expression.
              for (int i=0;i<list.length;i++)
                  evalFunction.__call__(new PyObject[]{Py.java2py(expString),
                                                       dictionary,
                                                       Py.java2py(list[i])
                                                      });
            } catch (Exception e) {
                handleError(new StringBuffer("While handling response, Failed to evaluate the value expression ")
                              .append(expString).append(" : [").append(e).append(']')
                              .toString());
            }
    }

    private final void initDefaults()
    {
        // radiusDict and both tables stay null until loadConfig runs, so neither append method may
        // be called before a load. The lock is created once here and shared by every later reload.
        attrErrorMode       = IGNOREERR;
        radiusDict               = null;
        sessionGuard        = new ReadWriteLock2();
        attrMappings        = null;
        vendorAttrMappings  = null;
    }

    public FlexibleRadiusPluginEventListener()
    {
        initDefaults();
    }

    /**
     * HashMapKey embodying both the vendorId and attribute id and the attribute data type.
     */
    class VendorAttrKey
    {
        /**
         * Equality uses all three fields, so entries with identical fields share one map key.
         */
        public int vendorId;
        /**
         * Both ids are bytes, so vendor types above 127 are stored negative, matching the byte
         * kept in VendorAttrKey at configuration time.
         */
        public byte vendorAttrId;
        public byte attrType;

        private final void resetFields()
        {
            vendorId        = 0;
            vendorAttrId    = 0;
            attrType        = 0;
        }

        /**
         * Instances are inner objects and keep a reference to the listener that created them.
         */
        public VendorAttrKey(int vendorId, byte vendorAttrId, byte attrType)
        {
          resetFields();
          this.vendorId     = vendorId;
          this.vendorAttrId = vendorAttrId;
          this.attrType     = attrType;
        }

        public boolean equals(Object other)
        {
          // Keys with the same vendor and type but a different content type are distinct, so both
          // mappings are kept.
          if (!(other instanceof VendorAttrKey))
              return false;
          VendorAttrKey o = (VendorAttrKey)other;
          return vendorId == o.vendorId && vendorAttrId == o.vendorAttrId && attrType == o.attrType;
        }

        public int hashCode()
        {
          // For example, vendorId 10, vendorAttrId 1 and attrType 2 give (10*31+1)*31+2 = 9643.
          return (vendorId * 31 + vendorAttrId) * 31 + attrType;
        }
    }
}
