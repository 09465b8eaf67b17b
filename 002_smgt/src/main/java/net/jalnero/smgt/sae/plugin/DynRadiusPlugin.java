/*
 * Builds RADIUS packets whose attributes are defined by a properties-style configuration text, and
 * sends them through the inherited peer group. Each attribute value comes from Python callables
 * found on the interpreter's "Ssp" object: dictScript builds one context per packet, and
 * evalScript evaluates every configured expression against it. send reparses the configuration
 * only when its text changes, then appendAttributes filters entries by event type,
 * evaluateAndAppend applies per-id rules and unpacks sequences, and appendValue encodes each value
 * by content type. The attribute maps, configText and the shared dictionary are read and rebuilt
 * only inside send's lock on this instance.
 */
package net.jalnero.smgt.sae.plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.util.CIHashMap;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.dynRadius.DynRadiusEvent;
import net.jalnero.smgt.sae.radius.RadiusDict;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.sysman.SspSM;

import org.python.core.Py;
import org.python.core.PyInteger;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PySequence;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

public class DynRadiusPlugin extends RadiusPluginEventListener
{
	/**
	 * Taken from the component registry under "Extension.interpreter"; when it is null neither
	 * script is set and init fails.
	 */
	private PythonInterpreter interpreter;

	/**
	 * Called with (expression, context) for each configured attribute; its result is what gets
	 * encoded into the packet.
	 */
	private PyObject evalScript;

	/**
	 * Called once per packet with the event and the caller's values; its result is the context
	 * passed to every evalScript call for that packet.
	 */
	private PyObject dictScript;

	/**
	 * Maps an Integer event type to a HashMap from AttributeKey (wrapping a Byte attribute id) to
	 * the expression string.
	 */
	private CIHashMap standardAttributes;

	/**
	 * Same layout as standardAttributes, but each AttributeKey wraps a VendorAttributeKey.
	 */
	private CIHashMap vendorAttributes;

	/**
	 * Created once in initDefaults and never reset; parseConfig may register attributes in it, and
	 * these survive configuration changes.
	 */
	private RadiusDict dictionary;

	/**
	 * Text of the last parsed configuration, used to skip reparsing when send gets the same text
	 * again.
	 */
	private String configText;

	/**
	 * Incremented by nextSalt; only its low 16 bits reach the salt.
	 */
	private int saltCounter;

	/**
	 * Returns null, leaving the plugin unregistered, when either Python callable cannot be found;
	 * otherwise delegates to the superclass.
	 */
	public PluginEventListener init( String pluginPoint, Properties parms)
	{
		this.interpreter = (PythonInterpreter)Main.theComponentRegistry.get("Extension.interpreter");
		if (this.interpreter != null) {
			PyObject ssp = this.interpreter.get("Ssp");
			if (ssp != null) {
				this.evalScript = ssp.__findattr__("dynRadiusEval");
				this.dictScript = ssp.__findattr__("dynRadiusDict");
			}
		}
		// Also reached when the interpreter or its "Ssp" object is missing, since both fields then
		// stay null.
		if (this.evalScript == null || this.dictScript == null)
		{
            errorLog.println("Failed to load scripts.");
			return null;
		}

		return super.init( pluginPoint, parms);
	}

	/**
	 * The timeout passed to the peer group is 3000 times delay, so delay 2 gives 6000 and delay 0
	 * gives 0.
	 */
	public RadiusPacket send(byte type, int eventType, Map attributes, String config, int delay, DynRadiusEvent event, String ssid) throws RadiusException
	{
		RadiusPacket packet = new RadiusPacket( type);

		synchronized (this)
		{
			if (config == null)
			{
				throw new IllegalArgumentException("dynamic radius configuration is missiong");
			}

			// The comparison ignores case, so a configuration that differs only in letter case is
			// not reparsed.
			if (this.configText == null
					|| this.configText.equalsIgnoreCase(config) == false)
			{
				this.configText = config;

				// Fresh maps drop every entry of the previous configuration before parsing the new
				// one.
				this.standardAttributes = new CIHashMap();
				this.vendorAttributes = new CIHashMap();
				StringReader is = new StringReader(config);
				Properties parms = new Properties();
				try
				{
					parms.load(is);
				}
				catch (IOException ioex)
				{
					// A load failure is only printed; parsing goes on with whatever properties
					// were read.
					ioex.printStackTrace();
				}
				parseConfig(parms);
			}

			appendAttributes(packet, eventType, event, ssid, attributes);
		}
		// Sending happens outside the lock, so other threads can build packets while this one
		// waits for a reply.
		return peerGroup.send( packet, 3000 * delay);
	}

	/**
	 * Keys have the form <event>.<attr>[.salt]; for example "start.1" stores attribute 1 for event
	 * 1, and "start-stop.26.9.1.string.salt" stores a salted vendor attribute for event 3.
	 */
	private final void parseConfig(Properties parms)
	{
		Iterator iter = parms.keySet().iterator();
		char dotSeperator = '.';
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			String expression = parms.getProperty(key);
			if (expression == null)
			{
				this.infoLog.println("No <expression> defined in: "
						+ key);
				continue;
			}

			boolean salted = false;
			// ".salt" is five characters, so "stop.1.salt" becomes "stop.1".
			if (key.endsWith(".salt"))
			{
				salted = true;
				key = key.substring(0, key.length() - 5);
			}

            // Only the first dot splits the event from the attribute spec; later dots belong to
            // the spec.
            int eventDelim = key.indexOf('.');
            if ( eventDelim == -1)
            {
                this.infoLog.println("ignore: " + this.configPrefix + key);
                continue;
            }
            
			// A name parseCommandType does not know, and also a literal "0", yields 0 and the key
			// is skipped.
			int eventType = parseCommandType( key.substring( 0, eventDelim));
			if (eventType == 0)
			{
				this.infoLog.println("ignore: " + this.configPrefix	+ key);
				continue;
			}

            String attrSpec = key.substring(eventDelim + 1);
			// The spec is empty for keys ending in the event's dot, such as "start.".
			if (attrSpec == null || attrSpec.length() == 0)
			{
				this.infoLog.println("No <id>: defined in: " + key);
				continue;
			}

			try
			{
				// Byte.valueOf accepts only -128 to 127, so "200" throws and falls through to the
				// name path below.
				byte attrId = Byte.valueOf(attrSpec).byteValue();
				// A numeric id unknown to the dictionary is only logged here, unlike the name
				// path, which can register it.
				if (this.dictionary.getAttrType(attrId) == -1)
				{
					this.infoLog.println("Invalid <id> defined in: "
							+ key);
				}
				else
				{
					addKeyedValue(this.standardAttributes, eventType,
							new Byte(attrId), expression, salted);
				}
			}
			catch (NumberFormatException e)
			{
				// Both prefixes are accepted; "vendor-specific." is matched regardless of case.
				if (attrSpec.startsWith("26.") || attrSpec.toLowerCase().startsWith("vendor-specific."))
				{
					// <vendor-id>.<vendor-type>[.<content-type>]
					attrSpec = attrSpec.substring(attrSpec.indexOf(dotSeperator) + 1);
					int deli = attrSpec.indexOf(dotSeperator);
					if (deli == -1)
					{
						this.infoLog.println("Wrong vendor id or type defined: " + key);
						continue;
					}
					// For "26.9.1.string" this leaves vendorId "9", vendorType "1" and contentType
					// "string".
					String vendorId = attrSpec.substring(0, deli);
					attrSpec = attrSpec.substring(deli + 1);
					deli = attrSpec.indexOf(dotSeperator);
					String vendorType = null, contentType = null;
					if (deli == -1)
					{
						// Without a third part the content type is looked up from an empty name.
						contentType = "";
						vendorType = attrSpec;
					}
					else
					{
						contentType = attrSpec.substring(deli + 1);
						vendorType = attrSpec.substring(0, deli);
					}
					int venId = 0;
					byte vendorTypeID;
					try
					{
						// A NumberFormatException from either lookup skips the entry.
						venId = this.dictionary.getVendorId(vendorId);
						vendorTypeID = this.dictionary.getVendorType(vendorType, venId);
					}
					catch (NumberFormatException nfe)
					{
						this.infoLog.println("Wrong vendor id or type defined: " + key);
						continue;
					}

					byte contentTypeID = this.dictionary.getContentType(contentType, vendorType, venId);
					// A content type of 0 means no usable type was resolved, so nothing is stored.
					if (contentTypeID == 0)
					{
						this.infoLog.println("Wrong vendor attribute type defined: " + key);
					}
					else
					{
						addKeyedValue( this.vendorAttributes, eventType
								, new VendorAttributeKey( venId, vendorTypeID, contentTypeID)
								, expression, salted);
					}
				}
				else
				{
					// For "Some-Attr.integer" the name is "Some-Attr" and the type name "integer";
					// without a dot the type name stays null.
					int deli = attrSpec.indexOf(dotSeperator);
					String attrName = attrSpec;
					String typeName = null;
					if (deli != -1)
					{
						typeName = attrName.substring(deli + 1);
						attrName = attrName.substring(0, deli);
					}

					byte attrId;
					try
					{
						// Ids 128 to 255 are mapped onto the signed byte range.
						attrId = RadiusPacketDelegateImpl.parseAttrId(attrName);
					}
					catch (NumberFormatException e1)
					{
						// Names that are not numbers are resolved through the dictionary, which
						// gives -1 when unknown.
						attrId = this.dictionary.getAttrID(attrName);
					}

					if (attrId == -1)
					{
						this.infoLog.println("Invalid <id> defined in: "
								+ key);
					}
					else
					{
						// An id unknown to the dictionary is registered with its content type
						// before the entry is stored; without a valid type it is skipped.
						if (this.dictionary.getAttrType(attrId) == -1)
						{
							byte type = RadiusDict
								.stringToContenttype(typeName);
							if (type != 0)
							{
								this.dictionary.addAttribute(attrId,
										attrName, type);
							}
							else
							{
								this.infoLog.println("Invalid <id> defined in: " + key);
								continue;
							}
						}
						addKeyedValue(this.standardAttributes, eventType,
								new Byte(attrId), expression, salted);
					}
				}
			}
		}
	}

	/**
	 * The inner map for an event type is created on first use; AttributeKey does not override
	 * equals or hashCode, so each call adds a new entry and never replaces one.
	 */
	private final void addKeyedValue(Map map, int eventType, Object key, Object value, boolean salted)
	{
		Integer evtTyp = new Integer( eventType);
		Map ledger = (HashMap) map.get( evtTyp);
		if (ledger == null)
		{
			ledger = new HashMap( );
			map.put( evtTyp, ledger);
		}
		ledger.put(new AttributeKey(key, salted), value);
	}

	/**
	 * An entry is used only when its event bits contain all of eventFlags: with eventFlags 1,
	 * "start-stop" (3) matches because 3 & 1 is 1, while "stop" (2) gives 0 and is skipped; with
	 * eventFlags 3, "start" (1) is skipped.
	 */
	private final void appendAttributes(RadiusPacket packet, int eventFlags, DynRadiusEvent event, String sessionId, Map values)
			throws RadiusException
	{
		PyObject dict = null;
		try
		{
			// A failure here throws and stops the whole packet, whereas a failing single
			// expression later only skips that attribute.
			dict = this.dictScript
					.__call__(new PyObject[] { Py.java2py(event), Py.java2py(values) });
		}
		catch (Exception e)
		{
			String msg = "Failed to generate flex radius dictionary:" + e.getMessage();
			throw new RadiusException(msg);
		}

		Iterator it = this.standardAttributes.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry ent = (Map.Entry) it.next();
			if ((((Integer)ent.getKey()).intValue() & eventFlags) == eventFlags)
			{
				Iterator iter = ((Map) ent.getValue()).entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry valueEntry = (Map.Entry) iter.next();
					AttributeKey key = (AttributeKey) valueEntry.getKey();

					byte attrId = ((Byte) key.key).byteValue();
					String attrValue = (String) valueEntry.getValue();

					byte attrType = this.dictionary.getAttrType(attrId);
					evaluateAndAppend(packet, attrId, attrType, attrValue,
							0, (byte) 0, dict, key.salted, sessionId);
				}
			}
		}

		// Vendor attributes follow all standard ones and are appended as attribute 26, with the
		// stored content type as their type.
		it = this.vendorAttributes.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry ent = (Map.Entry) it.next();
			if ((((Integer)ent.getKey()).intValue() & eventFlags ) == eventFlags)
			{
				Iterator iter = ((Map) ent .getValue()).entrySet() .iterator();
				while (iter.hasNext())
				{
					Map.Entry valueEntry = (Map.Entry) iter.next();
					AttributeKey key = (AttributeKey) valueEntry.getKey();
					VendorAttributeKey vendorKey = (VendorAttributeKey) key.key;

					String attrValue = (String) valueEntry.getValue();
					evaluateAndAppend(packet, (byte) 26,
							vendorKey.contentType, attrValue,
							vendorKey.vendorId, vendorKey.vendorType,
							dict, key.salted, sessionId);
				}
			}
		}
	}

	/**
	 * Applies per-id rules before encoding: ids 2 and 3 set the passwords directly, id 49 needs a
	 * non-zero integer, Python None adds nothing, and a sequence other than a string adds one
	 * attribute per element.
	 */
	private final void evaluateAndAppend(RadiusPacket packet, byte id, byte type, String expression, int vendorId, byte vendorType, PyObject dict, boolean salted, String sessionId) throws RadiusException
	{
		PyObject value = null;
		try
		{
			value = this.evalScript.__call__( new PyObject[] { Py.java2py(expression), dict});
		}
		catch (Exception e)
		{
			// The attribute is skipped and the remaining attributes are still appended.
			this.errorLog.println("Failed to evaluate the value expression for attribute id " + id + " : " + e + " [" + expression + ']');
			return;
		}

		// attributes 2 and 3 are passwords and are set directly on the packet
		if ((id == 2) || (id == 3) )
		{
			// Any result that is not a string becomes an empty password.
			String pass = "";
			if ((value instanceof PyString))
				pass = ((PyString)value).toString();

			// Only the id 2 password has the 128-character limit, and exceeding it throws and
			// stops the packet.
			if ( id == 3)
				packet.setChapPassword(pass);
			else if ( pass.length() > 128)
				throw new RadiusException("The password can not be larger than 128 character.");
			else
				packet.setUserPassword(pass);
			return;
		}

		if (id == 49)
		{
			if (((value instanceof PyInteger)) == false
					|| ((PyInteger) value).getValue() == 0)
				return;
		}

		if (value instanceof PyNone)
			return;

		// Strings are sequences in Python, so they are excluded here to be encoded whole rather
		// than character by character.
		if (((value instanceof PySequence)) == false
				|| ((value instanceof PyString)))
		{ // treat as scalar
			appendValue( value, id, type, packet, vendorId, vendorType, salted, sessionId);
			return;
		}

		// else treat as sequence
		PySequence array = (PySequence) value;
		int index = 0;
		for (int n = array.__len__() ; index < n; ++index)
		{
			appendValue( array.__finditem__(index), id, type, packet, vendorId, vendorType, salted, sessionId);
		}
	}

	/**
	 * Type codes 1, 3 and 4 take integers, 2 strings, 5 strings encoded as UTF-8 and 6 hex
	 * strings; any other type code appends nothing and logs nothing. Salted entries need a
	 * non-null sessionId, whose bytes go to the salted add together with a fresh salt.
	 */
	private final void appendValue( PyObject value, byte id, byte type, RadiusPacket packet, int vendorId, byte vendorType, boolean salted, String sessionId) throws RadiusException
	{
		switch (type)
		{
		case 1:
		case 3:
		case 4:
			if ( value instanceof PyInteger)
			{
				if ( id != 26)
				{
					if ( salted)
						packet.addSaltedAttribute( ((PyInteger)value).getValue(), id, null, sessionId.getBytes(), nextSalt());
					else
						packet.addIntAttribute( ((PyInteger)value).getValue(), id);
				}
				else
				{
					if ( salted)
						packet.addSaltedVendorAttribute( ((PyInteger)value).getValue(), vendorId, vendorType, null, sessionId.getBytes(), nextSalt());
					else
						packet.addVendorAttribute( ((PyInteger)value).getValue(), vendorId, vendorType);
				}
			}
			else
				this.errorLog.println("Failed to append attribute " + id + " since the attribute type is invalid" + value.toString() + ", it might be a configuration problem");
			break;
			
		case 2:
			if (value instanceof PyString)
			{
				if ( id != 26)
				{
					if ( salted)
						packet.addSaltedAttribute( ((PyString)value).toString(), id, null, sessionId.getBytes(), nextSalt());
					else
						packet.addAttribute( ((PyString)value).toString(), id);
				}
				else
				{
					if ( salted)
						packet.addSaltedVendorAttribute( ((PyString)value).toString(), vendorId, vendorType, null, sessionId.getBytes(), nextSalt());
					else
						packet.addVendorAttribute( ((PyString)value).toString(), vendorId, vendorType);
				}
			}
			else 
				this.errorLog.println("Failed to append attribute " + id + " since the attribute type is invalid" + value.toString() + ", it might be a configuration problem");
			break;

		case 5:
			if (value instanceof PyString)
			{
				String val = ((PyString) value).toString();
				try
				{
					byte[] utf8 = val.getBytes("UTF-8");
					if ( id != 26)
					{
						if ( salted)
							packet.addSaltedAttribute( utf8, id, null, sessionId.getBytes(), nextSalt());
						else
							packet.addAttribute( utf8, id);
					}
					else
					{
						if ( salted)
							packet.addSaltedVendorAttribute( utf8, vendorId, vendorType, null, sessionId.getBytes(), nextSalt());
						else
							packet.addVendorAttribute( utf8, vendorId, vendorType);
					}
				}
				catch(UnsupportedEncodingException ue)
				{
					this.errorLog.println("Failed to append attribute id " + id + " in UTF_8");
				}
			}
			else 
				this.errorLog.println("Failed to append attribute " + id + " since the attribute type is invalid" + value.toString() + ", it might be a configuration problem");
			break;

		case 6:
			if (value instanceof PyString)
			{
				String val = ((PyString) value).toString();
				byte[] byteValue;
				try
				{
					// Only the lowercase "0x" prefix is removed.
					if (val.startsWith("0x"))
						val = val.substring(2, val.length());
					int datalen = val.length();
					if (datalen == 0)
						break;
					else if (datalen % 2 != 0)
					{
						// Odd lengths get a leading zero, so "abc" becomes "0abc" and yields the
						// two bytes 0x0a and 0xbc.
						datalen = datalen / 2 + 1;
						val = new StringBuffer("0").append(val).toString();
					}
					else
						datalen = datalen / 2;
					byteValue = new byte[datalen];

					for (int i = 0; i < datalen; i++)
						byteValue[i] = (byte) (Integer.parseInt(val.substring(2 * i, 2 * i + 2), 16) & 0xFF);
					if ( id != 26)
					{
						if ( salted)
							packet.addSaltedAttribute( byteValue, id, null, sessionId.getBytes(), nextSalt());
						else
							packet.addAttribute( byteValue, id);
					}
					else
					{
						if ( salted)
							packet.addSaltedVendorAttribute( byteValue, vendorId, vendorType, null, sessionId.getBytes(), nextSalt());
						else
							packet.addVendorAttribute( byteValue, vendorId, vendorType);
					}

				}
				catch (Throwable e)
				{
					// A non-hex digit makes parseInt throw; the attribute is then logged and
					// skipped.
					this.errorLog.println("Failed to append attribute id " + id + " as hex " + e);
				}
			}
			else 
				this.errorLog.println("Failed to append attribute " + id + " since the attribute type is invalid" + value.toString() + ", it might be a configuration problem");
			break;
		}
	}

    /**
     * Creates the peer's accounting object and registers it with SspSM; removePeer unregisters the
     * same object.
     */
    void addPeer( RadiusPeer peer)
    {
        peer.createAccountingMI();
        SspSM.getInstance().registerAccMIPOA( peer.getAccountingMI());
    }
    void removePeer( RadiusPeer peer)
    {
        SspSM.getInstance().unregisterAccMIPOA( peer.getAccountingMI());
    }
    
	/**
	 * Identifies a vendor attribute by vendor id, vendor type and content type, as resolved by
	 * parseConfig.
	 */
	private class VendorAttributeKey
	{
		int vendorId;

		byte vendorType;

		byte contentType;

		public VendorAttributeKey(int vdrId, byte vdrtp, byte cntType)
		{
			this.vendorId = vdrId;
			this.vendorType = vdrtp;
			this.contentType = cntType;
		}
	}

	/**
	 * Pairs an attribute key with the ".salt" flag from its configuration entry.
	 */
	private class AttributeKey
	{
		Object key;

		boolean salted;

		public AttributeKey(Object key, boolean salted)
		{
			this.key = key;
			this.salted = salted;
		}
	}

	/**
	 * Gives the counter's low 16 bits as two big-endian bytes: count 1 gives {0x00, 0x01}, 257
	 * gives {0x01, 0x01}, and 65536 wraps back to {0x00, 0x00}.
	 */
	private final synchronized byte[] nextSalt()
	{
		++this.saltCounter;
		byte[] salt = new byte[2];
		salt[1] = (byte) (this.saltCounter & 0xFF);
		salt[0] = (byte) ((this.saltCounter & 0xFF00) >> 8);
		return salt;
	}

	/**
	 * Numeric text is returned as is; otherwise "start" is 1, "stop" 2 and "start-stop" 3, the
	 * union of both bits, and any other name gives 0.
	 */
	private final int parseCommandType( String type)
	{
		try
		{
			return Integer.parseInt(type);
        }
        catch (NumberFormatException e)
        {}

		if (type.equalsIgnoreCase("start")) return 1;
		if (type.equalsIgnoreCase("stop")) return 2;
        if (type.equalsIgnoreCase("start-stop")) return 3;
        return 0;
    }
    
	/**
	 * The attribute maps stay null until the first send parses a configuration.
	 */
	private final void initDefaults()
	{
		this.standardAttributes = null;
		this.vendorAttributes = null;
		this.dictionary = new RadiusDict( "dynRadius");
		this.saltCounter = 0;
	}

	public DynRadiusPlugin()
	{
		initDefaults();
	}

   
}
