/*
 * Maps JuniSdxJdbDirectoryMode labels to integer codes and back through MibUtils, using the
 * convention key inherited from SDXTextConvention.
 */
package net.jalnero.smgt.sysman.agent.tc;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxJdbDirectoryMode textual convention.
 *
 */

public class EnumJuniSdxJdbDirectoryMode extends SDXTextConvention {

    public static final int STAND_ALONE                     = MibUtils.getInstance().getInt( enumJuniSdxJdbDirectoryMode, "standAlone" );
    /**
     * The labels looked up are "primary" and "secondary", while the constants carry a COMMUNITY_
     * prefix, so label lookups must use the label text, not the constant name.
     */
    public static final int COMMUNITY_PRIMARY               = MibUtils.getInstance().getInt( enumJuniSdxJdbDirectoryMode, "primary" );
    public static final int COMMUNITY_SECONDARY             = MibUtils.getInstance().getInt( enumJuniSdxJdbDirectoryMode, "secondary" );
 

    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxJdbDirectoryMode, value );
    }
    
    public static String getLabel(Integer value){
        return getLabel(value.intValue());
    }
    
    /**
     * Private; outside code reaches it only through getInteger.
     */
    private static final int getInt(String value){
        return MibUtils.getInstance().getInt( enumJuniSdxJdbDirectoryMode, value );
    }
    
    public static Integer getInteger(String value){
        return new Integer(getInt(value));
    }
}
