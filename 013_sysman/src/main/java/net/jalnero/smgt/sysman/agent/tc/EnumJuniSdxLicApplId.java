/*
 * Maps JuniSdxLicApplId labels none and sae to integer codes and back through MibUtils, and
 * formats a code as its label followed by its number.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxLicApplId textual convention.
 *
 */

public class EnumJuniSdxLicApplId extends SDXTextConvention {

    public static final int NONE                     = MibUtils.getInstance().getInt( enumJuniSdxLicApplId, "none" );
    public static final int SAE				         = MibUtils.getInstance().getInt( enumJuniSdxLicApplId, "sae" );
 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxLicApplId, value );
    }
    
    public static String getLabel(Integer value){
        return getLabel(value.intValue());
    }
    
    /**
     * Private; used only by getInteger.
     */
    private static final int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxLicApplId, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer(getInt(value));
    }

    /**
     * Returns the label followed by the given integer in parentheses.
     * 
     */
    public static String toString(Integer integer){
        // Example: for an Integer whose label is "sae", the result is "sae(", then the number,
        // then ")". A null argument throws NullPointerException in getLabel before anything is
        // appended.
        StringBuffer buffer = new StringBuffer();
        buffer.append( getLabel(integer) );
        buffer.append( '(');
        buffer.append(integer);
        buffer.append( ')' );
        return buffer.toString();
    }

}
