/*
 * Holds default polling intervals of 30, one for components and one in general, and checks a value
 * through the inherited validate under this convention's key.
 */
package net.jalnero.smgt.sysman.agent.tc;

/**
 * Defaults and validation for the JuniSdxPollingInterval textual convention.
*/
public class EnumJuniSdxPollingInterval extends SDXTextConvention {
    public  static final int DEFAULT_COMP_POLLING_INTERVAL       = 30; 
    public  static final int DEFAULT_POLLING_INTERVAL            = 30; 
    
    public static boolean validate(long value){
        return validate(enumJuniSdxPollingInterval,value);
    }
 
}
