/*
 * Links the redirector row to the RedirectorMI class. The static block resolves that class from
 * its array type name and passes it, with ten pairs of MIB object name and member name, to
 * extractMIMembers, which fills the one getters map all instances share. The index is held in a
 * field instead of being fetched, so constructOID in the base appends whatever
 * init_juniSdxRedirIndex stored, which is zero.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.mi.ManagementInterface;

public class JuniSdxRedirectorEntryImpl
    extends JuniSdxRedirectorEntry
{
    /**
     * Must stay above the static block: static initializers run in text order, and a "= null"
     * placed later would clear the filled map.
     */
    private     static                          Map miGettersMap = null;

    // Resolved lazily from the array type's component class
    static                                      Class redirectorMIClass = null;

    // Constructor
    public JuniSdxRedirectorEntryImpl(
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
        if (redirectorMIClass == null)
        {
            // Normally set already by the static block; it yields the dotted name
            // net.jalnero.smgt.sysman.mi.RedirectorMI, without the array brackets.
            redirectorMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.RedirectorMI;", false);
        }
        return redirectorMIClass.getName();
    }

    public void init_juniSdxRedirIndex()
    {
        juniSdxRedirIndex = 0;
    }

    /**
     * Overrides the miget lookup in the base, and juniSdxRedirIndex is likewise absent from the
     * pairs below.
     */
    public int get_juniSdxRedirIndex()
    {
        return juniSdxRedirIndex;
    }

    static
    {
        miGettersMap = new HashMap();
        // Each left name is the same string the base getter passes to miget; for example,
        // juniSdxRedirUpTime is paired with upTime.
        String[][] mibToMIGetter = new String[][]
        {
            {"juniSdxRedirUpTime","upTime"},
            {"juniSdxRedirAcceptedRequests","acceptedRequests"},
            {"juniSdxRedirRejectedRequests","rejectedRequests"},
            {"juniSdxRedirUBs","numUserBuckets"},
            {"juniSdxRedirUBLimitReached","userBucketLimitReached"},
            {"juniSdxRedirUBDecrement","userBucketDecrement"},
            {"juniSdxRedirUBMax","userBucketMax"},
            {"juniSdxRedirGBLimitReached","globalBucketLimitReached"},
            {"juniSdxRedirGBDecrement","globalBucketDecrement"},
            {"juniSdxRedirGBMax","globalBucketMax"}
        };

        if (redirectorMIClass == null)
        {
            redirectorMIClass = classForName("[Lnet.jalnero.smgt.sysman.mi.RedirectorMI;", false);
        }
        extractMIMembers(redirectorMIClass, miGettersMap, mibToMIGetter);
    }

    /**
     * A false flag returns the component type of the array class. A missing class surfaces as
     * NoClassDefFoundError with its cause, which aborts initialization when raised from the static
     * block.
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
