/*
 * Converts JUNOScript route information into a networkConfig object tree grouped by interface. The
 * constructor builds two object factories from XML mapping files, one to parse rpc-reply input and
 * one to build output. init then compiles the table and entry filters, and both steps must precede
 * a transform. getRouteTablesByInterface walks the filtered route tables and entries and maps each
 * next-hop interface name to the entries that use it. transformToInterfaceConfig turns that map
 * into a single default virtual router with one ipInterface per interface. Lookup failures are
 * logged and skipped, and the String overload turns any exception into null.
 */
package net.jalnero.smgt.gateway.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.datalayer.impl.BaseSmgtObject;
import net.jalnero.smgt.datalayer.impl.BasicScopeImpl;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectBasedFilterImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;

/**
 * Implements the constants interface so the filter property names and defaults can be used
 * unqualified.
 */
public class JunosRTTransformer implements NetworkConstants
{
    private static LogWriter deb = LogWriter.getLogWriter("JunosRTTransformer", (byte) 10);
    private static LogWriter err = LogWriter.getLogWriter("JunosRTTransformer", (byte) 50);
    
    /**
     * Parses rpc-reply XML, from a string or from a stream, into SmgtObject trees.
     */
    private GenericFactory rtSmgtFactory;
    
    /**
     * Creates the networkConfig, virtualRouter and ipInterface objects and their attributes for
     * output.
     */
    private GenericFactory networkSmgtFactory;
    
    /**
     * Selects route tables anywhere in the reply; set by init.
     */
    private SmgtObjectBasedFilterImpl rtTableFilter;
    
    /**
     * Selects route entries within each selected table; set by init.
     */
    private SmgtObjectBasedFilterImpl rtEntryFilter;

    /**
     * Missing properties fall back to the NetworkConstants defaults. A filter that does not parse
     * is logged and rethrown as IllegalArgumentException, and a filter already assigned before the
     * failing one stays in place.
     */
    public void init(Properties props) throws IllegalArgumentException
    {
        try
        {
            String routingTableFilter = props.getProperty(RT_TABLE_FILTER_PR, RT_TABLE_DEFAULT_FILTER);
            String routingEntryFilter = props.getProperty(RT_ENTRY_FILTER_PR, RT_ENTRY_DEFAULT_FILTER);
            rtTableFilter = new SmgtObjectBasedFilterImpl(routingTableFilter);
            rtEntryFilter = new SmgtObjectBasedFilterImpl(routingEntryFilter);

        }
        catch (FilterSyntaxError ex)
        {
            err.println("Failed to parse search filters due to " + ex);
            throw new IllegalArgumentException(
                    "Failed to parse search filters due to " + ex);
        }
    }
    
    /**
     * Reads a classpath resource and parses it. Any exception is logged and yields null. The
     * finally block closes the stream whether the parsed object is returned or the error is
     * logged.
     */
    private final SmgtObject loadXmlFile(String strXmlFileName) throws IOException
    {
        InputStream inputFile = null;
        try
        {            
            inputFile =
                JunosRTTransformer.class.getClassLoader().getResourceAsStream(strXmlFileName);
            return rtSmgtFactory.createSmgtObject(inputFile);
        }
        catch (Exception ex)
        {
            err.println("Failed to load the XML file:" + strXmlFileName +
                " reason:" + ex.getMessage());    
        }       
        finally
        {
            if (inputFile != null)
            {
                try
                {
                    inputFile.close();
                }
                catch (IOException ex)
                {
                    err.println("Failed to close the XML file:" + strXmlFileName +
                        " reason:" + ex.getMessage());
                }
            }
        }
        return null;
    }
    
    /**
     * Any exception from parsing or transforming is logged and reported as null, which callers
     * handle like an empty result.
     */
    public SmgtObject transformToInterfaceConfig(String routingTableInfo)
    {
        try
        {
            SmgtObject rtTable = rtSmgtFactory.createSmgtObject(routingTableInfo);
            return transformToInterfaceConfig(rtTable);
        }
        catch (Exception ex)
        {
            err.println("Failed in transforming router table due to "+ ex );
            return null;
        }
    }
    
    /**
     * Returns null when no interface was found. Otherwise each map entry becomes an ipInterface
     * named after the interface, and each of its route entries appends one family and one address
     * attribute. An interface with three entries therefore carries three of each, in list order.
     * Interface order follows HashMap iteration and is unspecified.
     */
    public SmgtObject transformToInterfaceConfig(SmgtObject routingTableInfo)
    {
        Map theMap = getRouteTablesByInterface(routingTableInfo);
        if (theMap.size() == 0)
        {
            // No routing entries at all. The caller should not do anything.
            return null;
        }

        SmgtObject networkConfig = networkSmgtFactory.createSmgtObject();
        networkConfig.setTag("networkConfig");
        
        //Assume only a default virtual router
        SmgtObject virtualRouter = networkSmgtFactory.createSmgtObject();
        virtualRouter.setTag("virtualRouter");
        // All interfaces go under one virtual router named default.
        virtualRouter.setName("default");
        networkConfig.addContainer(virtualRouter);
        
        Iterator it = theMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry) it.next();
            String ifName = (String) e.getKey();
            //Create an ipInterface object
            SmgtObject ipInterface = networkSmgtFactory.createSmgtObject();
            ipInterface.setTag("ipInterface");
            ipInterface.setName(ifName);
            ArrayList theRtEntries = (ArrayList) e.getValue();
            for (int i = 0; i < theRtEntries.size(); ++i)
            {
                SmgtObject currentRtEntry = (SmgtObject) theRtEntries.get(i);
                //Copy address information into attributes for output
                Attribute attr = networkSmgtFactory.createAttribute();
                attr.setName("family");
                // family was added by getRouteTablesByInterface from the table name.
                attr.setValues(currentRtEntry.getAttributeValues("family"));
                ipInterface.addAttribute(attr);
                attr = networkSmgtFactory.createAttribute();
                attr.setName("address");
                // The output address comes from the rtDestination attribute that
                // getRouteTablesByInterface built from the parent object.
                attr.setValues(currentRtEntry.getAttributeValues("rtDestination"));
                ipInterface.addAttribute(attr);
            }
            virtualRouter.addContainer(ipInterface);
        }
        return networkConfig;
    }
    
    /**
     * Keys are interface names and values are lists of route entry objects. A failing table lookup
     * yields an empty map; a failing entry lookup skips only that table.
     */
    public HashMap getRouteTablesByInterface(SmgtObject theRouteInformation)
    {
        HashMap routeTableByInterface = new HashMap();
        List routeTables = null;
        try
        {
            routeTables = DataManipulationServiceImpl.getInstance().lookup(
                    theRouteInformation, new BasicScopeImpl(BasicScopeImpl.SUBTREE_SCOPE), rtTableFilter);
        }
        catch (Exception e)
        {
            err.println("Failed to apply routing table filter " + rtTableFilter.getFilterString() +
                    " due to " + e);
            return routeTableByInterface;
        }
        for (int i = 0; i < routeTables.size(); i++)
        {
            SmgtObject theCurrentTable = (SmgtObject) routeTables.get(i);
            if (!theCurrentTable.getTag().equals("route-table"))
            {
                // The only thing allowed here for now is a table
                // Just ignore it otherwise
                continue;
            }
            // The first table-name value, e.g. inet.0, becomes the family of every entry taken
            // from this table.
            String strFamily = (String) theCurrentTable.getAttributeValues("table-name").get(0);
            if (deb.isActive())
                deb.println("Processing Entries for " + strFamily + " table.");

            //Apply the destination filter to this table
            List routeEntries = null;
            try
            {
                routeEntries = 
                    DataManipulationServiceImpl.getInstance().lookup(theCurrentTable,
                            new BasicScopeImpl(BasicScopeImpl.SUBTREE_SCOPE), rtEntryFilter);
            }
            catch (Exception e)
            {
                err.println("Failed to apply routing entry filter " +
                        rtEntryFilter.getFilterString() + " due to " + e);
                continue;
            }
            for (int k = 0; k < routeEntries.size(); k++)
            {
                SmgtObject currentRtEntry = (SmgtObject) routeEntries.get(k);
                if (currentRtEntry.getContainerClasses().size() == 0)
                {
                    // No nh container underneath. We're not interested in this kind of entry
                    continue;
                }
                // Only the first container is read as the next-hop data.
                SmgtObject nextHopContainer =
                        (SmgtObject) currentRtEntry.getContainerClasses().get(0);
                //Check the next-hop type
                Attribute nextHopType = currentRtEntry.getAttribute("nh-type");
                String attrName;
                // Entries whose first nh-type value is Local name their interface in
                // nh-local-interface; all others, including those without nh-type, use via.
                if (nextHopType == null || !nextHopType.getValues().get(0).equals("Local"))
                    attrName = "via";
                else
                    attrName = "nh-local-interface";
                // A null list adds nothing; several names add the same entry object to each named
                // interface's list.
                List attrs = nextHopContainer.getAttributeValues(attrName);
                for (int attrIndex = 0; attrs != null && attrIndex < attrs.size(); attrIndex++)
                {
                    String strInterfaceName = (String) attrs.get(attrIndex);
                    //Check to see if an entry for this interface already exists
                    List theInfoList = 
                        (List) routeTableByInterface.get(strInterfaceName);
                    //Create a new info list and add it to the Map if necessary
                    if (theInfoList == null)
                    {
                        theInfoList = new ArrayList();
                        routeTableByInterface.put(strInterfaceName, theInfoList);
                    }
                    //Add the table family as an attribute to the current entry
                    currentRtEntry.addAttribute("family", strFamily);
                    /* Add the parent's rt-destination value as a separate attribute */
                    String rtDestination =
                        "({" +
                        (String)((BaseSmgtObject)currentRtEntry).getParentObject().getAttributeValues("rt-destination").get(0) +
                        "})";
                    currentRtEntry.addAttribute("rtDestination", rtDestination);
                    if (deb.isActive())
                        deb.println("Added entry for interface " + strInterfaceName +
                                " and addresses " + rtDestination);
           
                    theInfoList.add(currentRtEntry);
                }
            }
        }
        return routeTableByInterface;
    }
  
    
    /**
     * Parses a bundled sample reply and transforms it, discarding the result.
     */
    public static void main(String[] args) throws Exception
    {
        JunosRTTransformer myXmlTransform = new JunosRTTransformer();
        SmgtObject sampleRouteInformation =
            myXmlTransform.loadXmlFile("junoscript/SampleRouteInformation.xml");
        myXmlTransform.transformToInterfaceConfig(sampleRouteInformation);
    }
    
    /**
     * Resets all four fields to null; the constructor then assigns only the two factories and
     * leaves the filters to init.
     */
    private final void clearFields()
    {
        rtSmgtFactory = null;
        networkSmgtFactory = null;
        rtTableFilter = null;
        rtEntryFilter = null;
    }
    /**
    * Create an instance of <code>JunosRTTransformer</code> with default settings.
    */
    public JunosRTTransformer()
    {
        super();
        clearFields();
        // Each instance builds its own pair of factories from mapping property files passed to
        // SmgtXmlMapping.
        SmgtXmlMapping rpcMapping = 
            new SmgtXmlMapping("rpc-reply", "etc/rpc-reply.properties");
        rtSmgtFactory = GenericFactory.eINSTANCE.getFactory(rpcMapping);
        SmgtXmlMapping intMapping = 
            new SmgtXmlMapping("networkConfig", "etc/interfacesConfigMapping.properties");
        networkSmgtFactory = GenericFactory.eINSTANCE.getFactory(intMapping);
    }
}
