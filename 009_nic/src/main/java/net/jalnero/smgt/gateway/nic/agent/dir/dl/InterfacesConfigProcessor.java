package net.jalnero.smgt.gateway.nic.agent.dir.dl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import net.jalnero.smgt.common.xmljndi.Constants;
import net.jalnero.smgt.datalayer.impl.BaseSmgtObject;
import net.jalnero.smgt.datalayer.impl.BasicScopeImpl;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectBasedFilterImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.gateway.nic.agent.dir.DirAttributeCombinedProcessor;
import net.jalnero.smgt.gateway.nic.data.Interface;
import net.jalnero.smgt.gateway.nic.data.IpPool;
import net.jalnero.smgt.gateway.nic.data.NetworkData;
import net.jalnero.smgt.gateway.nic.data.NetworkDataFactory;
import net.jalnero.smgt.gateway.nic.exception.DataCorruptedException;
import net.jalnero.smgt.lib.config.ConfigEvent;
import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.FilterSyntaxError;

public class InterfacesConfigProcessor
    implements DirAttributeCombinedProcessor {
    // properties names used by the class
    public static final String AG_MAPPING_FILE_PR = 
        "interfacesConfig.mappingFile";
    public static final String AG_ROOT_TAG_PR = "interfacesConfig.rootTag";
    public static final String AG_FILTER_PR = "interfacesConfig.filter";
    public static final String AG_VPN_REGEXP_PR = "interfacesConfig.vpnExp";

    // interface types filtering and vpn attributes definition
    public static final String DEFAULT_FILTER = "(family=*inet.0)";
    public static final String ROUTER_TAG = "router";
    /**
     * Group 1 captures the text before the first dot, so family "blue.inet.0" gives vpn "blue". A
     * plain "inet.0" does not match, so no vpn suffix is added.
     */
    public static final String DEFAULT_VPN_EXP = "([^.]+).inet.0";

    // VR and router attributes name expected in the LDAP
    public static final String VR_NAME_LDAP_ATTR = "virtualRouterName";
    /**
     * Supplies the router name when an interface in the XML has no router parent.
     */
    public static final String ROUTER_NAME_LDAP_ATTR = "orderedCimKeys";

    private static LogWriter error = LogWriter.getLogWriter(
        "InterfacesConfigProcessor",
        (byte) 50);

    private static LogWriter info = LogWriter.getLogWriter(
        "InterfacesConfigProcessor",
        (byte) 20);
    
    private NetworkData keyType;
    private NetworkData valueType;
    private String keyAttrName;
    private String valueAttrName;
    private Properties theProperties;
    private GenericFactory factory;
    private SmgtObjectBasedFilterImpl filter;
    private Pattern vpnPattern;
    
    /** 
     * Method inherited from the DirAttributeCombinedProcessor
     */
    public void setKeyAttributeNames(NetworkData keyDataType, List keyAttribNames) {
        this.keyType = keyDataType;

        // verifies if attribute name passed is supported or not
        if ((keyAttribNames == null) || (keyAttribNames.size() != 1)) {
            throw new RuntimeException("Invalid number of key attributes.");
        }
        
        // Must run before setValueAttributeNames, which checks its attribute name against this
        // one.
        this.keyAttrName = (String)keyAttribNames.get(0);
        
        // only allow ip pool network data type
        if (!(this.keyType instanceof IpPool)) {
            throw new RuntimeException("Processor only supports IpPool key type.");
        }
    }

    /**
     * Method inherited from the DirAttributeCombinedProcessor
     */
    public void setValueAttributeNames(NetworkData valueDataType, List valueAttribNames) {
        this.valueType = valueDataType;
        
        // verifies if attribute name passed is supported or not
        if ((valueAttribNames == null) || (valueAttribNames.size() != 1)) {
            throw new RuntimeException("Invalid number of value attributes.");
        }
        
        this.valueAttrName = (String)valueAttribNames.get(0);
        
        // If setKeyAttributeNames has not run, keyAttrName is null, equalsIgnoreCase returns false
        // and this always throws.
        if (!this.valueAttrName.equalsIgnoreCase(this.keyAttrName)) {
            throw new RuntimeException("Different LDAP attributes for key and value are not supported.");
        }
        
        // only allow interface network data type
        if (!(this.valueType instanceof Interface)) {
            throw new RuntimeException("Processor only supports Interface value type.");
        }        
    }
    
    /**
     * Builds the qualified interface network data for the given XML interface
     * entry, or returns null if it cannot be built.
     */
    private final Interface generateInterfaceName(BaseSmgtObject intf,
                                                  String ldapVrName,
                                                  String ldapRouterName)  {
        if (intf.getName() == null) {
            error.println(new StringBuffer("Couldn't generate qualified interface name ")
                              .append("for entry ").append(intf)
                              .append(" due to missing interface name.").toString());
            return null;
        }
        
        // retrieves the name of the parent vr and router
        BaseSmgtObject vr = (BaseSmgtObject)intf.getParentObject();
        // The LDAP names are only defaults. A parent vr in the XML overrides them below.
        String vrName = ldapVrName;
        String routerName = ldapRouterName;
        String vpnName = null;
        String family = intf.getAttributeFirstValue("family");
        
        // if there is a pattern from which we can extract the vpn name
        if ((this.vpnPattern != null) && (family != null)) {
            // Only a full match yields a vpn name. A configured pattern needs at least one
            // capturing group, or group(1) throws.
            Matcher m = this.vpnPattern.matcher(family);
            if (m.matches()) {
                vpnName = m.group(1);
            }
        }
        
        // if the interface has a parent vr, then assumes the vr and router name 
        // from it. If no vr is available use the passed parameters as 
        // barckup
        if (vr != null) {
            // A parent vr always replaces the LDAP vr name, even when its own name is null. The
            // check below then rejects the interface.
            vrName = vr.getName();
            
            // get the router name from parent
            SmgtObject router = vr.getParentObject();
            // The router name is taken from the vr's parent only when that parent has the router
            // tag. Otherwise the LDAP value is kept.
            if ((router != null) && (ROUTER_TAG.equals(router.getTag()))) {
                routerName = router.getName();
            }
        }
        
        // checks if we have vr and router names, otherwise fails
        if (vrName == null) {
            error.println(new StringBuffer("Couldn't generate qualified interface name ")
                              .append("for ").append(intf.getName())
                              .append(" due to missing vr name.").toString());
            return null;
        }
        
        if (routerName == null) {
            error.println(new StringBuffer("Couldn't generate qualified interface name ")
                              .append("for ").append(intf.getName())
                              .append(" due to missing router name.").toString());
            return null;
        }
        
        // generate interface name string and create network data
        String ifName = new StringBuffer().append(intf.getName())
                              .append((vpnName == null) ? "" : new StringBuffer("#").append(vpnName).toString())
                              .append('@').append(vrName).append('@').append(routerName)
                              .toString();
        
        // Example: interface "fe-0/0/0" with family "blue.inet.0" under vr "default" and router
        // "erx1" gives "fe-0/0/0#blue@default@erx1". A name the factory rejects is logged and
        // yields null.
        try {
            return (Interface)NetworkDataFactory.instantiate("Interface",
                                                             ifName);
        } catch (DataCorruptedException e) {
            error.println(new StringBuffer("Invalid interface name ")
                              .append(ifName).append(" due to ")
                              .append(e).toString());
        }
        
        return null;
    }
    
    /**
     * Resolves the addresses of an unnumbered interface from the interface it references. Returns
     * null when the reference is missing, is not found, has no addresses, or the lookup fails.
     * Only the first matching interface counts.
     */
    private final List getInterfaceAddresses(SmgtObject root,
                                             Attribute refAttribute,
                                             Interface nd,
                                             String ldapVrName,
                                             String ldapRouterName) {
        if ((refAttribute == null) || (refAttribute.getValues().size() < 1)) {
            info.println(new StringBuffer("Unable to publish interface ")
                             .append(nd.stringForm())
                             .append(" addresses since no information was " +
                                     "specified in the XML document.").toString());
        } else {
            String refIntfName = (String)refAttribute.getValue(0);
            // A reference has the form "name[@vr[@router]]", and missing parts default to those of
            // nd. For example, "lo0" referenced from "fe-0/0/0@default@erx1" is looked for as
            // "lo0@default@erx1".
            StringTokenizer st = new StringTokenizer(refIntfName, "@");
            // An empty or all-'@' reference has no interface name, so no addresses are returned.
            if (!st.hasMoreTokens()) {
                error.println(new StringBuffer("Unable to publish interface ")
                                  .append(nd.stringForm())
                                  .append(" addresses since its referenced interface name is empty.")
                                  .toString());
                return null;
            }
            String ifName = st.nextToken();
            String vrName = (st.hasMoreTokens()) ? st.nextToken() : nd.getVirtualRouterName(); 
            String routerName = (st.hasMoreTokens()) ? st.nextToken() : nd.getRouterName();
            
            try {
                // since the parent context may have been already filtered and an the filter 
                // may not return all interface for all vrs and so forth... we need a 
                // new search to check if the referenced interface exists in the XML document
                // settings level to 2 is required since the interface has multiple parent level
                SmgtObjectBasedFilterImpl refFilter =
                    new SmgtObjectBasedFilterImpl(new StringBuffer("(name=")
                                                          .append(ifName)
                                                          .append(')').toString());
                List ifObjects = DataManipulationServiceImpl.getInstance().
                    lookup(root, new BasicScopeImpl(BasicScopeImpl.SUBTREE_SCOPE), refFilter);
                
                // try to find a referenced interface in the XML document
                for(Iterator it = ifObjects.iterator(); it.hasNext(); ) {
                    BaseSmgtObject curIntf = (BaseSmgtObject)it.next();
                    // Candidates are qualified with the same LDAP fallbacks as the outer loop, so
                    // the comparison uses the same defaults on both sides.
                    Interface curNd = generateInterfaceName(curIntf, ldapVrName, ldapRouterName);
                    
                    // check if the currently analyzed interface is the interface we are looking for
                    if ((curNd != null) && 
                        (ifName.equals(curNd.getInterfaceName())) &&
                        (vrName.equals(curNd.getVirtualRouterName())) &&
                        (routerName.equals(curNd.getRouterName()))) {
                        // verifies that the interface has addresses configured
                        Attribute address = curIntf.getAttribute("address");
                        
                        // if no address is configured return null. Return the address
                        // otherwise.
                        if (address == null) {
                            error.println(new StringBuffer("Unable to publish interface ")
                                              .append(nd.stringForm())
                                              .append(" addresses since its referenced interface ")
                                              .append(ifName)
                                              .append(" has no configured addresses.").toString());
                            return null;
                        } else {
                            return address.getValues();
                        }
                    }
                }
                
                // no interface found...
                error.println(new StringBuffer("Unable to publish interface ")
                                  .append(nd.stringForm())
                                  .append(" addresses since its referenced interface ")
                                  .append(ifName)
                                  .append(" was not found in the XML document.").toString());
            } catch (Exception e) {
                error.println(new StringBuffer("Unable to publish interface ")
                                  .append(nd.stringForm())
                                  .append(" network addresses").toString(), e);
            }
        }
            
        return null;
    }
    
    /**
     * Method inherited from the DirAttributeCombinedProcessor.
     * Scan the XML document for the expected tags and creates
     * the mapping pairs
     */
    public NicMapping[] getMappings(String dnString, Attributes attrs) {
        // verifies that the attribute name exists in the entry and has
        // at least one value. A internal name of the XML document to load
        // must be configured on the LDAP attribute
        javax.naming.directory.Attribute attr = attrs.get(this.keyAttrName);
        // An entry without a value for the key attribute produces no mappings.
        if ((attr == null) || (attr.size() < 1)) {
            return null;
        }
        
        // retrieves the values from the attribute and verifies if it has
        // proper format. If not issues a log
        try {
            List nicMapping = new ArrayList();
            // Only the first value of the attribute is used.
            String interfaceConfig = (String)attr.get(0);
                
            try {
                // loads the xml configuration document
                SmgtObject root = this.factory.createSmgtObject(interfaceConfig);

                // run over the interface and generate entries
                List ifObjects = DataManipulationServiceImpl.getInstance().
                    lookup(root, new BasicScopeImpl(BasicScopeImpl.SUBTREE_SCOPE), this.filter);

                // The DN components are fallbacks for interfaces whose vr or router is not given
                // by the XML.
                DN dn = new DN(dnString);
                String ldapRouterName = dn.getComponentValue(ROUTER_NAME_LDAP_ATTR);
                String ldapVrName = dn.getComponentValue(VR_NAME_LDAP_ATTR);
                
                // for each interface retrieve the network addresses
                for(Iterator it = ifObjects.iterator(); it.hasNext(); ) {
                    BaseSmgtObject intf = (BaseSmgtObject)it.next();
                    Interface nd = generateInterfaceName(intf, ldapVrName, ldapRouterName);
                    
                    // interfaces whose qualified name cannot be built are skipped
                    if (nd == null) {
                        continue;
                    }
                    
                    // verifies that the interface has addresses configured
                    Attribute address = intf.getAttribute("address");
                    
                    // retrieves interface address; preferred address is the configured address;
                    // if such address is not configured, tries to retrieve the addresses from
                    // an unnumbered interface reference
                    List values = (address != null) ? address.getValues() :
                        getInterfaceAddresses(root, intf.getAttribute("unnumbered-address"), nd, ldapVrName, ldapRouterName);
                    
                    // for each address generate a mapping
                    if (values != null) {
                        // Each address becomes one mapping, so an interface with two addresses
                        // gives two mappings with the same interface name.
                        for (Iterator valIt = values.iterator(); valIt.hasNext(); ) {
                            nicMapping.add(new NicMapping((String)valIt.next(), nd.stringForm()));
                        }
                    }
                }
                    
                // An empty result is reported as null, the same as a missing attribute, never as
                // an empty array.
                if (nicMapping.size() == 0) {
                    return null;
                }
                    
                // create the one dimension array, populate and return it
                NicMapping[] mappingAry = new NicMapping[nicMapping.size()];
                nicMapping.toArray(mappingAry);
                    
                return mappingAry;
            } catch (Exception e) {
                // Any failure while loading, looking up or parsing the DN discards all mappings
                // collected so far for this entry.
                error.println(new StringBuffer("Failed to generate mappings for ")
                                  .append("entry ").append(dnString)
                                  .append(" due to ").append(e).toString());
            }
        } catch (NamingException e) {
            error.println(new StringBuffer("Failed to access value for attribute ")
                              .append(this.keyAttrName).append(" due to ")
                              .append(e).toString());
        }
        
        return null;
    }
    
    /**
     * Method inherited from the DirAttributeCombinedProcessor
     */
    public void init(Properties props) {
        // getMappings relies on factory and filter set here. Before init, every entry fails and is
        // logged.
        this.theProperties = props;

        // retrieves mapping file name and root tag. if no root tag is specified
        // uses "body"
        String mappingFile = 
            this.theProperties.getProperty(AG_MAPPING_FILE_PR);
        String rootTag =
            this.theProperties.getProperty(AG_ROOT_TAG_PR, "body");
        
        // create a factory instance
        if (mappingFile != null) {
            // With a mapping file, the root tag (default "body") is applied to that file.
            SmgtXmlMapping aMapping =
                new SmgtXmlMapping(rootTag, mappingFile);
            this.factory =
                GenericFactory.eINSTANCE.getFactory(aMapping);
        } else {
            // we have a root tag but no mapping file associated, use
            // the container mapping file
            if (!"body".equalsIgnoreCase(rootTag)) {
                // The comparison ignores case, so "BODY" also selects the standard factory.
                SmgtXmlMapping aMapping =
                    new SmgtXmlMapping(rootTag,
                                       Constants.CONTAINER_MAPPING_PROPS);
                this.factory =
                    GenericFactory.eINSTANCE.getFactory(aMapping);
            } else {
                // we have no mapping file or root tag, simply use standard factory and body tag
                this.factory = GenericFactory.eINSTANCE;
            }
        }
        
        // configures the filter to be used
        String filterStr = this.theProperties.getProperty(AG_FILTER_PR, DEFAULT_FILTER);
        try {
            // An invalid filter property makes init fail with a RuntimeException.
            this.filter = new SmgtObjectBasedFilterImpl(filterStr);
        } catch (FilterSyntaxError e) {
            throw new RuntimeException(new StringBuffer("Unable to create filter due to ")
                                           .append(e).toString());
        }
        
        // creates the pattern to extract the vpn name
        // if it is set to null no vpn name is extracted
        String regExp = this.theProperties.getProperty(AG_VPN_REGEXP_PR, DEFAULT_VPN_EXP);
        if (regExp != null) {
            // An invalid expression throws PatternSyntaxException out of init.
            this.vpnPattern = Pattern.compile(regExp);
        }
    }
    
    /**
     * Method inherited from the DirAttributeCombinedProcessor
     */
    public boolean isReloadRequired(ConfigEvent ev) {
        // Changing any of the plugin properties, including the vpn expression, requests a reload.
        boolean reload = false;
        
        // verifies whhich one of the properties associated with the plugin
        // has changed, and if the property is supported, set reload to true
        if (Util.hasPropertyChanged(ev, AG_MAPPING_FILE_PR) ||
            Util.hasPropertyChanged(ev, AG_ROOT_TAG_PR) ||
            Util.hasPropertyChanged(ev, AG_FILTER_PR) ||
            Util.hasPropertyChanged(ev, AG_VPN_REGEXP_PR)) {
            reload = true;
        }
        
        return reload;
    }
    
    private final void resetVpnPattern() {
        this.vpnPattern = null;
    }
    
    /**
     * Constructor
     */
    public InterfacesConfigProcessor() {
        // no vpn pattern until init is called
        resetVpnPattern();
    }
}
