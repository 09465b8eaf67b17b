/*
 * Maps the two JuniSdxJdbNeighborRole labels, primary and secondary, to integer codes and back
 * through MibUtils. Both constants are resolved at class initialisation.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxJdbNeighborRole textual convention.
 *
 */

public class EnumJuniSdxJdbNeighborRole extends SDXTextConvention {

    public static final int PRIMARY_NEIGHBOR               			= MibUtils.getInstance().getInt( enumJuniSdxJdbNeighborRole, "primary" );
    public static final int SECONDARY_NEIGHBOR              		= MibUtils.getInstance().getInt( enumJuniSdxJdbNeighborRole, "secondary" );
 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxJdbNeighborRole, value );
    }
    
    /**
     * A null argument throws NullPointerException on unboxing.
     */
    public static String getLabel(Integer value){
        return getLabel(value.intValue());
    }
    
    /**
     * Private; outside code converts a label only through getInteger, which wraps this result in a
     * new Integer.
     */
    private static final int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxJdbNeighborRole, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer(getInt(value));
    }
}
