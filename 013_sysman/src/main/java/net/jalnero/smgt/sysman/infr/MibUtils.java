/*
 * Singleton that converts between the labels and numbers of SNMP textual-convention enumerations
 * and checks values against them, loading MIB modules only when first needed. Every lookup goes
 * through getTC, which takes a module from the tcModules cache or loads it through getMibModule
 * and loadMib using the current path settings. A cached module is reused, so setMibPath affects
 * only modules not yet loaded. The SDX methods near the end just fix the module and TC names for
 * the generic translators.
 */
package net.jalnero.smgt.sysman.infr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pt.ipb.marser.Enum;
import pt.ipb.marser.MibModule;
import pt.ipb.marser.MibTC;
import pt.ipb.marser.Syntax;

public class MibUtils
{
	public final static String SNMPV2TC 		= "SNMPv2-TC";
	public final static String SDXTC   			= "Juniper-SDX-TC-MIB";
	public final static String SDXTRAP			= "JuniSdxTrapID";
	public final static String SDXTRAPSEVERITY	= "JuniSdxTrapSeverity";
	public final static String SDXTRAPACTION	= "JuniSdxTrapAction";
	public final static String MIBRELPATH 		= "mib";

	private static MibUtils instance = null;

	/**
	 * Maps module name to loaded MibModule; entries are added on successful load and never removed
	 * here.
	 */
	private Map tcModules;
	/**
	 * When true, modules load through the thread context class loader; initDefaults sets it true
	 * with path {"mib"}.
	 */
	private boolean mibInClassPath;
	private String[] path; 

	/**
	 * The first call builds the instance with the classpath defaults; later calls return that same
	 * object.
	 */
	public static MibUtils getInstance()
	{
		if (instance == null)
		{
			instance = new MibUtils(); 
		}

		return instance;
	}

	public void setMibPath(String[] path, boolean mibInClassPath)
	{
		this.mibInClassPath = mibInClassPath;
		this.path = path;
	}

	public String[] getMibPath()
	{
		return path;
	}

	/**
	 * Returns the number of the named enum label, throwing MibException when getInt reports -1 for
	 * it.
	 */
	public int translateTCLabel(String tcModuleName, String tcName, String label)
	throws MibException
	{
		Syntax stx = getTC(tcModuleName, tcName).getSyntax();
		int val = getInt(stx, label);

		if (val == -1)
		{
			throw new MibException("Cannot find label " + label +
			" in TC " + tcName + " in module " + tcModuleName);
		}

		return val;
	}

	/**
	 * Scans every entry with no early exit, so a repeated label yields its last number; for
	 * entries up(1) and down(2), label down gives 2 and an unknown label gives -1. Number text is
	 * parsed with Integer.parseInt.
	 */
	public int getInt(Syntax stx, String label)
	{
		int val = -1;
		ArrayList list = stx.getEnum().getEnumlList();

		for (int i = 0; i < list.size(); i++)
		{
			Enum.Entry entry = (Enum.Entry) list.get(i);

			if (entry.getIdentifier().equals(label))
			{
				val = Integer.parseInt(entry.getNumber());
			}
		}

		return val;
	}

	public int translateSDXTCLabel(String tcName, String label)
	throws MibException
	{
		return translateTCLabel(MibUtils.SDXTC, tcName, label);
	}

	public String getTCLabel(String tcModuleName, String tcName, int value)
	throws MibException
	{
		Syntax stx = getTC(tcModuleName, tcName).getSyntax();
		String label = getLabel(stx, value);

		if (label == null)
		{
			throw new MibException("Cannot find label corresponding to value " + value +
			" in TC " + tcName + " in module " + tcModuleName);
		}

		return label;
	}

	/**
	 * Reverse of getInt: returns the identifier whose number equals value, the last one on
	 * duplicates, or null when none matches.
	 */
	public String getLabel(Syntax stx, int value)
	{
		String label = null;
		ArrayList list = stx.getEnum().getEnumlList();
		for (int i = 0; i < list.size(); i++)
		{
			Enum.Entry entry = (Enum.Entry) list.get(i);
			if (Integer.parseInt(entry.getNumber()) == value)
			{
				label = entry.getIdentifier();
			}
		}
		return label;
	}

	/**
	 * Null names raise an unchecked IllegalArgumentException, while an unknown TC in a loadable
	 * module raises MibException.
	 */
	public MibTC getTC(String tcModuleName, String tcName) throws MibException
	{
		if (tcModuleName == null)
		{
			throw new IllegalArgumentException("Missing module name" +
			" in looking up Text Convention Label.");
		}
		if (tcName == null)
		{
			throw new IllegalArgumentException("Missing TC name in" +
			" looking up Text Convention Label.");
		}
		MibModule mod = getMibModule(tcModuleName);
		MibTC tc = mod.getMibTC(tcName);
		if (tc == null)
		{
			throw new MibException("Unknown Text Convention " + tcName + 
			" in module " + tcModuleName);
		}
		return tc;
	}

	/**
	 * Only a successful, non-null load is cached, so a module that failed to load is tried again
	 * on the next lookup.
	 */
	private final MibModule getMibModule(String tcModuleName) throws MibException
	{
		MibModule mod = null;

		mod = (MibModule)tcModules.get(tcModuleName);

		if (mod == null)
		{
			try
			{
				mod = loadMib(tcModuleName);
			}
			catch (Exception e)
			{
				// Any load failure is wrapped with the module name, keeping the original exception
				// as cause.
				throw new MibException("Failed to load mib module: " + tcModuleName, e);
			}

			if (mod == null)
			{
				throw new MibException("Failed to load mib module: " + tcModuleName);
			}

			tcModules.put(tcModuleName, mod);
		}

		return mod;
	}

	private final MibModule loadMib(String mib) throws Exception
	{
		MibModule mibModule = null;

		// Classpath mode searches path through the context class loader; otherwise path is passed
		// alone to MibModule.load.
		if (mibInClassPath)
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			mibModule = MibModule.load(mib, path, loader);
		}
		else
		{
			mibModule = MibModule.load(mib, path);
		}

		return mibModule;
	}


	/**
	 * For an enum {1, 2}, value 2 gives true and 3 gives false; number text is parsed as long
	 * here, unlike the int parsing in getInt.
	 */
	public boolean validate(String tcModuleName, String tcName, long value)
	throws MibException
	{
		Syntax stx = getTC(tcModuleName, tcName).getSyntax();
		// An enum value is valid only when some entry has that number.
		if (stx.getEnum() != null)
		{
			ArrayList list = stx.getEnum().getEnumlList();
			boolean inRange = false;

			for (int i = 0; i < list.size(); i++)
			{
				Enum.Entry entry = (Enum.Entry) list.get(i);
				if (Long.parseLong(entry.getNumber()) == value)
				{
					inRange = true;
				}
			}

			return inRange;
		}
		else if (stx.getConstraint() != null)
		{
			// Non-enumerated syntaxes are checked by their constraint, with the value boxed as a
			// Long.
			return stx.getConstraint().validate(new Long(value));
		}
		else
		{
			// A syntax with neither an enumeration nor a constraint cannot be checked, so this
			// throws rather than returning false.
			throw new UnsupportedOperationException("Cannot validate value " + value +
			" for variable " + tcName);
		}
	}

	/******** Convenience methods for SDX MIB Text Conventions *******/

	// get the value mapped to the enum label for SDX MIB
	public int getTrapId(String trapName) throws MibException
	{
		return translateTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAP, trapName);
	}
    
	// get the trap label for a given trap id/value
	public String getTrapIdLabel(int trapId) throws MibException
	{
		return getTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAP, trapId);
	}

	// get integer severity for the severity Label
	public int getTrapSeverity(String severity) throws MibException
	{
		return translateTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAPSEVERITY, severity);
	}
    
	// return severity label
	public String getTrapSeverityLabel(int severityId) throws MibException
	{
		return getTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAPSEVERITY, severityId);
	}

	// get integer trap action for the given action label
	public int getTrapAction(String actionLabel) throws MibException
	{
		return translateTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAPACTION, actionLabel);
	}

	// return action label
	public String getTrapActionLabel(int actionId) throws MibException
	{
		return getTCLabel(MibUtils.SDXTC, MibUtils.SDXTRAPACTION, actionId);
	}
 
	private final void initDefaults()
	{
		mibInClassPath = true;
		path = new String[]{MibUtils.MIBRELPATH};
	}

	private MibUtils()
	{
		initDefaults();
		tcModules = new HashMap();
	}
}
