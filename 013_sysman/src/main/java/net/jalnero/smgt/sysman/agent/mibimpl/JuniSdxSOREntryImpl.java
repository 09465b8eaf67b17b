/*
 * Links the shared-object-repository row to the SharedObjectRepositoryMI class. The static block
 * resolves that class from its array type name and hands it, with a single pair of MIB object name
 * and member name, to extractMIMembers, which fills the shared getters map. The SAE index is held
 * in a field that init_juniSdxSaeIndex zeroes, so the base constructOID appends 0.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxSOREntryImpl
    extends JuniSdxSOREntry
{
    /**
     * Kept above the static block so its null initializer runs before the block fills it.
     */
    private     static                          Map miGettersMap = null;

    // Resolved lazily from the array type's component class
    static                                      Class sharedObjectRepositoryMIClass = null;

    // Constructor
    public JuniSdxSOREntryImpl(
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
        if (sharedObjectRepositoryMIClass == null)
        {
            // Yields net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMI as the dotted element
            // name of the array type.
            sharedObjectRepositoryMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.SharedObjectRepositoryMI;", false);
        }
        return sharedObjectRepositoryMIClass.getName();
    }

    public void init_juniSdxSaeIndex()
    {
        juniSdxSaeIndex = 0;
    }

    /**
     * Replaces the base's miget lookup, so the row index never goes through the getters map;
     * juniSdxSaeIndex is not among the pairs below.
     */
    public int get_juniSdxSaeIndex()
    {
        return juniSdxSaeIndex;
    }

    static
    {
        miGettersMap = new HashMap();
        String[][] mibToMIGetter = new String[][]
        {
            {"juniSdxSORLoadedPGs","numberLoadedPGs"}
        };

        if (sharedObjectRepositoryMIClass == null)
        {
            sharedObjectRepositoryMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.SharedObjectRepositoryMI;", false);
        }
        extractMIMembers(sharedObjectRepositoryMIClass, miGettersMap, mibToMIGetter);
    }

    /**
     * With false, the method returns the component type of the array class. ClassNotFoundException
     * is rethrown as NoClassDefFoundError with the cause, which fails initialization from the
     * static block.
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
