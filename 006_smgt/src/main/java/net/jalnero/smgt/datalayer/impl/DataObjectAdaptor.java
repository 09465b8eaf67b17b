package net.jalnero.smgt.datalayer.impl;

import net.jalnero.smgt.datalayer.mapping.ObjectAdapter;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.datalayer.mapping.impl.jproperty.ConfigAdapter;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This class transforms External Java objects to SmgtObjects and Back
 * This is the implementation based on invoking the adaptation through
 * the "become" method
 */
public class DataObjectAdaptor implements ObjectAdapter {
    
	/*
	 * Not supported; always returns null.
	 */
    public SmgtObject become(SmgtObject obj, SmgtXmlMapping mapping){
        return null;
    }
    
    /*
     * Only the "sdx.cfg.properties.String" adaptation is supported.
     */
	public SmgtObject become(Object obj, String adaptation){
		SmgtObject aSmgtObject = null;
		// adaptation must not be null, since equals is called on it. For this adaptation obj must
		// be a String, or the cast throws ClassCastException.
		if(adaptation.equals("sdx.cfg.properties.String")){
			String stringObj = (String)obj;
			aSmgtObject = ConfigAdapter.eInstance.toSmgtObject(stringObj);
			return aSmgtObject;
		}
		else  throw new IllegalArgumentException("Adaptation '" + adaptation + "' is not supported.");
	}

	/*
     * Not supported; always returns null.
     */
	public Object becomeObject(SmgtObject obj, String adaptation){
		return null;
	}
	
	/**
	 * Returns the name of this service.
	 * @return 	java.lang.String
	 */
	public String getServiceName() {
		return "ObjectAdaptationService";
	}
}
