/*
 * Maps JuniSdxTrapAction labels clear and raise to integer codes and back through MibUtils, and
 * checks raw values with the inherited validate.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxTrapAction textual convention.
*/
public class EnumJuniSdxTrapAction extends SDXTextConvention {
    
    public  static final int CLEAR                      = MibUtils.getInstance().getInt( enumJuniSdxTrapAction, "clear" );
    public  static final int RAISE                      = MibUtils.getInstance().getInt( enumJuniSdxTrapAction, "raise" );
    /**
     * Equals the code "clear" resolved to when the class was initialised.
     */
    public  static final int DEFAULT_TRAP_ACTION        = CLEAR; 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxTrapAction, value );
    }
    
    /**
     * Unboxes its argument, so a null Integer throws NullPointerException.
     */
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    public static int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxTrapAction, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer ( getInt (value));
    }
    
    /**
     * Passes this convention's key and the value to the inherited two-argument validate.
     */
    public static boolean validate(long value){
        return validate(enumJuniSdxTrapAction,value);
    }
 
}
