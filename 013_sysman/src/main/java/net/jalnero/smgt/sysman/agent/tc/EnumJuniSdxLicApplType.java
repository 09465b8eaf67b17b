/*
 * Maps JuniSdxLicApplType labels none and value to integer codes and back through MibUtils, and
 * renders a code as its label followed by its number in parentheses.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxLicApplType textual convention.
 *
 */

public class EnumJuniSdxLicApplType extends SDXTextConvention {

    
    public static final int NONE                     = MibUtils.getInstance().getInt( enumJuniSdxLicApplType, "none" );
    public static final int VALUE				         = MibUtils.getInstance().getInt( enumJuniSdxLicApplType, "value" );
 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxLicApplType, value );
    }
    
    public static String getLabel(Integer value){
        return getLabel(value.intValue());
    }
    
    /**
     * Private; reachable from outside only through getInteger.
     */
    private static final int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxLicApplType, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer(getInt(value));
    }

    /**
     * Returns the label followed by the given integer in parentheses.
     * 
     */
    public static String toString(Integer integer){
        StringBuffer buffer = new StringBuffer();
        // Unboxes through getLabel(Integer), so a null argument throws NullPointerException here.
        buffer.append( getLabel(integer) );
        buffer.append( '(');
        // Appends the decimal text of the Integer, so an Integer whose label is "value" gives
        // "value(", then that number, then ")".
        buffer.append(integer);
        buffer.append( ')' );
        return buffer.toString();
    }
    
    
}
