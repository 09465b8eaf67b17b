/*
 * Maps JuniSdxCompApplicationType labels to integer codes and back. The constants come from
 * MibUtils at class initialisation. The static block then reads each label back with getLabel and
 * stores it upper-cased in LABELIDMAP. Label-to-code lookups therefore use that map and ignore
 * case, while code-to-label lookups still go to MibUtils.
 */
package net.jalnero.smgt.sysman.agent.tc;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.sysman.infr.MibUtils;

/**
 * Integer->String mappings of the JuniSdxCompApplicationType textual convention.
*/
public class EnumJuniSdxCompApplicationType extends SDXTextConvention {
    
    public  static final int JAVA                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "java" );
    public  static final int MGMTIF                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "mgmtIf" );
    public  static final int OTHER                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "other" );
    public  static final int PROCESS                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "process" );
    public  static final int CONTAINER                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "container" );
    public  static final int PYTHON                       = MibUtils.getInstance().getInt( enumJuniSdxCompApplicationType, "python" );
    public  static final int DEFAULT_COMP_APPLICATION_TYPE                    = JAVA; 
    
    // Upper-cased label -> id, for case-insensitive lookup
    private static Map LABELIDMAP = new HashMap();
    static{
    	// These puts must stay after the constant fields, because static initialisers run in
    	// textual order; placed earlier, they would read every constant as 0. If two labels
    	// upper-case to the same text, the later put wins.
    	LABELIDMAP.put( getLabel(JAVA).toUpperCase(), new Integer(JAVA));
    	LABELIDMAP.put( getLabel(MGMTIF).toUpperCase(), new Integer(MGMTIF));
    	LABELIDMAP.put( getLabel(OTHER).toUpperCase(), new Integer(OTHER));
    	LABELIDMAP.put( getLabel(PROCESS).toUpperCase(), new Integer(PROCESS));
    	LABELIDMAP.put( getLabel(CONTAINER).toUpperCase(), new Integer(CONTAINER));
    	LABELIDMAP.put( getLabel(PYTHON).toUpperCase(), new Integer(PYTHON));
    }
    
    public static String getLabel(int value){
        return MibUtils.getInstance().getLabel( enumJuniSdxCompApplicationType, value );
    }
    
    public static String getLabel(Integer value) {
        return getLabel (value.intValue());
    }

    /**
     * getInteger never returns null, so this unboxing cannot throw.
     */
    public static int getInt(String value){
        return getInteger(value).intValue();
    }
    
    /**
     * A null or unmatched label yields -1 rather than an exception. For example, "MgmtIF" becomes
     * "MGMTIF" and matches when the label for MGMTIF upper-cases to that text.
     */
    public static Integer getInteger(String value){
    	if( value == null )
    		return new Integer( -1 );
    		
    	Integer id = (Integer)LABELIDMAP.get( value.toUpperCase() );
    	if( id == null )
    		return new Integer( -1 );
    	return id;
    }
    
    public static boolean validate(long value){
        return validate(enumJuniSdxCompApplicationType,value);
    }
 
}
