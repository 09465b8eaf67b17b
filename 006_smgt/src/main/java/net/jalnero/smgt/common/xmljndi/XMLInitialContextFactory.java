package net.jalnero.smgt.common.xmljndi;

import java.net.URI;
import java.util.Hashtable;

import javax.naming.NamingException;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;

/**
 * Creates the XMLContext of an XML data source. The environment holds the source URI under
 * "datasource_provider_uri" and, optionally, the SmgtXmlMapping under
 * "net.jalnero.smgt.dl.smgtXmlMappingObject".
 */
public class XMLInitialContextFactory {

	public Object getInitialContext(Hashtable env) throws NamingException {
		URI theURI = (URI) env.get(Constants.DATASOURCE_PROVIDER_URI);
		if (theURI == null) {
			throw new NamingException("Missing " + Constants.DATASOURCE_PROVIDER_URI);
		}
		return new XMLContext(theURI, (SmgtXmlMapping) env.get(Constants.SMGT_XML_MAPPING_PROPERTY));
	}
}
