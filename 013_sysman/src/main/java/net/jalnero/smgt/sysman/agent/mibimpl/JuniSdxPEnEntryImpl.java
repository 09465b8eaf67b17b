/*
 * Binds the policy-engine MIB row to its management-interface class and to one getters map shared
 * by all instances. When the class loads, the static block resolves the PolicyEngineMI class from
 * an array type name. It passes that class, with four pairs of MIB object name and member name, to
 * extractMIMembers, which fills the map that getMIGettersMap returns. The SAE index is kept in a
 * field that init_juniSdxSaeIndex sets to zero and get_juniSdxSaeIndex reads.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxPEnEntryImpl
    extends JuniSdxPEnEntry
{
    /**
     * Declared above the static block because static initializers run in text order; a "= null"
     * placed after the block would wipe the filled map.
     */
    private     static                          Map miGettersMap = null;

    // Resolved lazily from the array type's component class
    static                                      Class policyEngineMIClass = null;

    // Constructor
    public JuniSdxPEnEntryImpl(
        ManagementInterface  mi,
        String               componentName,
        String               miName
    )
    {
        super(mi, componentName, miName);
    }

    public Map getMIGettersMap()
    {
        return miGettersMap;
    }

    public String getMIName()
    {
        // Normally already set by the static block. For example, the array name resolves to
        // net.jalnero.smgt.sysman.mi.PolicyEngineMI, and that dotted element name is returned.
        if (policyEngineMIClass == null)
        {
            policyEngineMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.PolicyEngineMI;", false);
        }
        return policyEngineMIClass.getName();
    }

    public void init_juniSdxSaeIndex()
    {
        juniSdxSaeIndex = 0;
    }

    public int get_juniSdxSaeIndex()
    {
        return juniSdxSaeIndex;
    }

    static
    {
        miGettersMap = new HashMap();
        String[][] mibToMIGetter = new String[][]
        {
            {"juniSdxPEnPGMods","numberPGMods"},
            {"juniSdxPEnInterfaceClassMods","numberICMods"},
            {"juniSdxPEnAvgPGModProcTime","avgPGModProcTime"},
            {"juniSdxPEnAvgInfClassModProcTime","avgICModProcTime"}
        };

        if (policyEngineMIClass == null)
        {
            policyEngineMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.PolicyEngineMI;", false);
        }
        extractMIMembers(policyEngineMIClass, miGettersMap, mibToMIGetter);
    }

    /**
     * Class.forName on an array name such as "[LX;" loads X, and with false the component type X
     * is returned (null for a non-array name). A ClassNotFoundException is rethrown as
     * NoClassDefFoundError with the cause attached; thrown from the static block, that Error fails
     * class initialization.
     */
    static                                      Class classForName(String className, boolean boolReturnArrayClass) {
        try {
            final Class clazz = Class.forName(className);
            if (boolReturnArrayClass) {
                return clazz;
            } else {
                return clazz.getComponentType();
            }
        } catch (final java.lang.ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
