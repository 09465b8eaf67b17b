package net.jalnero.smgt.metadata.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.jalnero.sdx.xmlschema.metadata.AttributeType;
import net.jalnero.smgt.datalayer.ServiceStatus;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.metadata.MetaConstraint;
import net.jalnero.smgt.metadata.MetaData;
import net.jalnero.smgt.metadata.MetaDataException;
import net.jalnero.smgt.metadata.MetaDataObject;

/**
 * Singleton registry of meta-data modules. Each module maps a meta object name to a list of
 * MetaDataObjects, one per MetaConstraint declared for that name. All loading happens once, in the
 * private constructor.
 */
public class MetaDataImpl implements MetaData
{
    
    public static LogWriter deb = 
            LogWriter.getLogWriter("MetaData.MetaDataImpl",(byte)10);
    public static LogWriter err = 
            LogWriter.getLogWriter("MetaData.MetaDataImpl",(byte)50);
    
    private static MetaData myInstance = null;
    
    private HashMap metaDataModules;
    
    private HashMap metaDataConstraintFactory;
    
    private GenericFactory refToGenericFactory;
    
    /**
     * The whole load runs inside the lock on the first call, so concurrent first callers wait and
     * share one instance.
     */
    public static MetaData getInstance()
    {
        synchronized(MetaData.class)
        {
            if(myInstance == null)
            {
                myInstance = new MetaDataImpl();    	  
            }
        }
        
        return myInstance;
    }
    
    
    public String getServiceName() 
    {
        return "MetaDataService";    	
    }
    public ServiceStatus getStatus()  
    {
        return null;    	
    }
    
    /**
     * Loading is done in the constructor, so these lifecycle hooks have nothing to do.
     */
    public void doInitialize(HashMap env)
    {    	
    }
    public void start(HashMap env)
    {    	
    }
    public void stop(HashMap env)
    {    	    	
    }
    public void reStart(HashMap env)
    {
    }
    
    public List getMetaObjects(String strMetaModuleName, SmgtObject aObject)throws MetaDataException
    {
        //check what type of smgtObject is specified
        //based on that consult the metadata module return the metadata object/objects
        //that matches the Criterion
        MetaDataObject theMetaObject = null;
        //create a list for the valid objects found
        ArrayList theValidObject = new ArrayList();
        ArrayList theResetList = new ArrayList();
        //	get the type to be matched from the SmgtObject passed
        String strMetaObjectType = aObject.getType();
        // find the object that has this as the type and the constraints for
        // that to be matched
        MetaConstraint theContext = new BasicSmgtObjectMetaConstraintImpl();
        // The call's SmgtObject becomes the context every stored constraint list is evaluated
        // against.
        theContext.setConstraints(aObject);
        //get the map of the requested module
        HashMap theMap = ((HashMap)metaDataModules.get(strMetaModuleName));
        List theConstraintsList = null;
        
        if(theMap != null)
        {
            
            // Lookups use the SmgtObject's type as the key, while processMetaObjects keys entries
            // by meta object name. So the type must equal a meta object name to match anything.
            ArrayList theMetaDataObjList = 
                    (ArrayList)theMap.get(strMetaObjectType);
            if(theMetaDataObjList != null)
            {
                MetaConstraint theObjectConstraint = null;
                for(int i = 0; i < theMetaDataObjList.size(); i++)
                {
                    //now let us get the meta object from that list
                    theMetaObject = 
                            (MetaDataObject)theMetaDataObjList.get(i);
                    theConstraintsList = 
                            theMetaObject.getConstraintsContainer();
                    //get the constraint to the context of this call
                    theObjectConstraint = 
                            (MetaConstraint)metaDataConstraintFactory.get(
                            "BasicSmgtObjectMetaConstraint");
                    synchronized(theObjectConstraint)
                    {
                    //from the List of MetaObjects available in this
                    //theMetaObject.
                    theObjectConstraint.setConstraints(theConstraintsList);
                    //now let us evaluate it
                    if(theObjectConstraint.evaluate(theContext))
                    {
                        //Add this object to the list!!
                        theValidObject.add(theMetaObject);
                    }
                    else
                    {
                        theMetaObject = null;
                    }
                    //reset the constraint to an empty list so that it is
                    // not reused with these constraints
                    theObjectConstraint.setConstraints(theResetList);
                    }//synchronized ends
                }//for ends
                // An unknown type in a known module gives an empty list. Only an unknown module
                // throws.
                return theValidObject;
                
            }//if(theMetaDataObjList != null)
            return theValidObject;
            
        }//if(theMap != null)
        
       
        // throw a MetaDataException
        throw new MetaDataException("Can not find Meta Module:"+strMetaModuleName);
        
        
        
        
    }
    
    public List getMetaObjects(String strMetaModuleName, String strMetaObjectType)throws MetaDataException
    {
        //check what type of smgtObject is specified
        //based on that consult the metadata module return the metadata object/objects
        //that matches the Criterion
        List theMetaObjectObjList = new ArrayList();
        //get the map of the requested module
        HashMap theMap = ((HashMap)metaDataModules.get(strMetaModuleName));
        if(theMap != null)
        {
            
            // Unlike the filtering overloads, this returns the stored list itself. It is null, not
            // empty, when the module has no entry for the type.
            theMetaObjectObjList = 
                    (ArrayList)theMap.get(strMetaObjectType);
            
            return theMetaObjectObjList;
            
            
        }//if(theMap != null)
        
        // throw a MetaDataException
        throw new MetaDataException("Can not find MetaData Module:"+strMetaModuleName);
    }
    
    public List getMetaObjects(String strMetaModuleName, String strMetaObjectType, MetaConstraint theContext)throws MetaDataException
    {
        //check what type of smgtObject is specified
        //based on that consult the metadata module return the metadata object/objects
        //that matches the Criterion
        MetaDataObject theMetaObject = null;
        //create a list for the valid objects found
        ArrayList theValidObject = new ArrayList();
        ArrayList theResetList = new ArrayList();
        // find the object that has this as the type and the constraints for
        // that to be matched
        //get the map of the requested module
        HashMap theMap = ((HashMap)metaDataModules.get(strMetaModuleName));
        List theConstraintsList = null;
        
        if(theMap != null)
        {
            
            ArrayList theMetaDataObjList = 
                    (ArrayList)theMap.get(strMetaObjectType);
            if(theMetaDataObjList != null)
            {
                MetaConstraint theObjectConstraint = null;
                for(int i = 0; i < theMetaDataObjList.size(); i++)
                {
                    //now let us get the meta object from that list
                    theMetaObject = 
                            (MetaDataObject)theMetaDataObjList.get(i);
                    theConstraintsList = 
                            theMetaObject.getConstraintsContainer();
                    //get the constraint to the context of this call
                    theObjectConstraint = 
                            (MetaConstraint)metaDataConstraintFactory.get(
                            strMetaModuleName);
                    synchronized(theObjectConstraint)
                    {
                    //from the List of MetaObjects available in this
                    //theMetaObject.
                    theObjectConstraint.setConstraints(theConstraintsList);
                    //now let us evaluate it
                    if(theObjectConstraint.evaluate(theContext))
                    {
                        //Add this object to the list!!
                        theValidObject.add(theMetaObject);
                    }
                    else
                    {
                        theMetaObject = null;
                    }
                    //reset the constraint to an empty list so that it is
                    // not reused with these constraints
                    theObjectConstraint.setConstraints(theResetList);
                    }//synchronized ends
                }//for ends
                return theValidObject;
                
            }//if(theMetaDataObjList != null)
            return theValidObject;
            
        }//if(theMap != null)
        
        
        // throw a MetaDataException
        throw new MetaDataException("Can not find MetaData Module:"+strMetaModuleName);
        
    }
    
    /**
     * Each property key names a constraint and its value is a class name. The class must be
     * loadable and have a public no-argument constructor. A failing entry is logged and skipped so
     * the remaining entries still load.
     */
    private final void loadMetaDataConstraintFactory(String strMetaConstraintFileName)
    {
        try
        {
            //create the Property object that will hold
            //the constraint names and their implementing class names
            Properties theSupportedMetaConstraints = new Properties();
            //let us open the input Stream for the file
            InputStream is =  MetaDataImpl.class.getClassLoader().getResourceAsStream(strMetaConstraintFileName);
            //load all the properties from the file
            try
            {
                theSupportedMetaConstraints.load(is);
            }
            finally
            {
                if(is != null)
                {
                    is.close();
                }
            }
            
            //now retrieve the class name registered for each constraint name
            String strCurrentKey = null;
            String strClassName = null;
            Object theConstraint = null;
            Enumeration e = theSupportedMetaConstraints.keys();
            while (e.hasMoreElements())
            {
                strCurrentKey = (String)e.nextElement();
                strClassName = 
                        theSupportedMetaConstraints.getProperty(strCurrentKey);
                
                try
                {
                    Class theClass = Class.forName(strClassName);
                    theConstraint = theClass.newInstance();
                    //add the constraint with the name as the key
                    metaDataConstraintFactory.put(strCurrentKey, theConstraint);
                }//try ends!!
                catch(Exception ex)
                {
                    err.println(ex.getMessage(), ex);
                }//try ends!!
                
            }//while(e.hasMoreElements())
            
            
        }//try ends
        catch (Exception e)
        {
            err.println(e.getMessage(), e);
        }
        
    }//private void loadMetaDataConstraintFactory() ends
    
    
    /**
     * Each property key is a module name and its value is the XML resource describing it. A
     * failing module is logged and does not stop the others.
     */
    private final void loadAllMetaDataModules(String strMetaModuleDescriptionFileName)
    {
        try
        {
            //create the Property object that will hold
            //the MetaModule names and their description file names
            Properties theSupportedMetaModule = new Properties();
            //let us open the input Stream for the file
            InputStream is =    MetaDataImpl.class.getClassLoader().getResourceAsStream(strMetaModuleDescriptionFileName);
            //load all the properties from the file
            try
            {
                theSupportedMetaModule.load(is);
            }
            finally
            {
                if(is != null)
                {
                    is.close();
                }
            }
            //now retrieve the file name that contains the description of
            // the MetaModule.
            //first let us get the MetaModuleNames
            String strCurrentKey = null;
            String strXMLFileName = null;
            Enumeration e = theSupportedMetaModule.keys();
            while (e.hasMoreElements())
            {
                strCurrentKey = (String)e.nextElement();
                //now let us get the XML Filename associated with this MetaModule
                strXMLFileName = 
                        theSupportedMetaModule.getProperty(strCurrentKey);
                //now let us load this XML file into the memory
                //and construct the metadata module and populate the hashMap
                try
                {
                    loadMetaDataModule(strCurrentKey, strXMLFileName);
                }//try ends!!
                catch(Exception ex)
                {
                    err.println(ex.getMessage(), ex);
                }//try ends!!
                
            }//while(e.hasMoreElements())
            
            
        }//try ends
        catch (Exception e)
        {
            err.println(e.getMessage(), e);
        }
        
    }//private void loadAllMetaDataModules() ends
    
    private final void loadMetaDataModule(String strMetaDataModuleName, String strMetaFileName)
    {
        try
        {
            //now get the smgtObject constructed from the file Passed
            SmgtObjectImpl mySmgtObject = 
                    (SmgtObjectImpl)loadMetaXMLFile(strMetaFileName);
            //register a map that will hold all the metaObjects of this module,
            // keyed by the module name
            metaDataModules.put(strMetaDataModuleName, new HashMap());
            
            processMetaObjects(strMetaDataModuleName, mySmgtObject);
            
            
        }//try ends!!
        catch(IOException e)
        {
            err.println(e.getMessage(), e);
        }
        catch(Exception e)
        {
            err.println(e.getMessage(), e);
        }
        
        
        
    }//private void loadMetaDataModule() ends
    
    /**
     * Returns null on any failure, including a missing resource. The caller then fails inside
     * processMetaObjects, and that failure is only logged.
     */
    private final static SmgtObject loadMetaXMLFile(String strMetaFileName)
            throws IOException
            {
        try
        {
            SmgtXmlMapping aMapping = 
                    new SmgtXmlMapping("metaDataDescription", "metadata/MetaDataMapping.properties");
            GenericFactory theSmgtObjectFactory = 
                    GenericFactory.eINSTANCE.getFactory(aMapping);
            InputStream inputFile =  MetaDataImpl.class.getClassLoader().getResourceAsStream(strMetaFileName);
            
            return theSmgtObjectFactory.createSmgtObject(inputFile);
        }//try ends
        catch(Exception ex)
        {
            err.println(ex.getMessage());
            return null;
        }//catch ends
            }
    
    
    /**
     * Returns the key set view of the live module map rather than a copy.
     */
    public Collection getModuleNames()
    {
        return metaDataModules.keySet();
    }
    
    public Collection getMetaObjects(String strMetaModuleName)throws MetaDataException
    {
        //return the meta object lists of the given module
        MetaDataObject theMetaObject = null;
        ArrayList theValidObject = new ArrayList();
        ArrayList theResetList = new ArrayList();
        //get the map of the requested module
        try
        {
            HashMap theMap = ((HashMap)metaDataModules.get(strMetaModuleName));
            List theConstraintsList = null;
            
            if(theMap != null)
            {
                
                // Returns the lists of meta objects of the module as a view of its map.
                return theMap.values();
                
            }//if(theMap != null)
        }//try
        catch(Exception ex)
        {
            throw new MetaDataException("Meta Module not found");
        }
        // throw a MetaDataException
        throw new MetaDataException("Meta Module not found");
    }
    
    /**
     * Builds one MetaDataObjectImpl for every MetaConstraint child of each meta object. It starts
     * from the constraint's own attributes and containers. Then it merges in the meta object's
     * attributes and its non-MetaConstraint containers. Results are appended under the meta
     * object's name, so several constraints for one name give a list with one entry each.
     */
    private final void processMetaObjects(String strMetaDataModuleName,
            SmgtObjectImpl theMetaModule)
            {
        MetaDataObjectImpl theCurrentMetaObject = null;
        AttributeType theCurrentAttribute = null;
        MetaDataObjectImpl aTempMetaObject = null;
        // The caller must have registered an empty map for this module first. This reads it from
        // metaDataModules instead of receiving it.
        HashMap theMap = 
                ((HashMap)metaDataModules.get(strMetaDataModuleName));
        List metaObjects = theMetaModule.getContainerClasses();
        ArrayList metaObjectGenericAttributes = new ArrayList();
        ArrayList metaObjectGenericContainers = new ArrayList();
        List contList = null;
        List attrList = null;
        SmgtObject aSmgtObject = null;
        for(int i = 0; i < metaObjects.size(); i++)
        {
            //get to the MetaObject
            theCurrentMetaObject = 
                    (MetaDataObjectImpl)metaObjects.get(i);
            metaObjectGenericAttributes = 
                    (ArrayList)theCurrentMetaObject.getAttributeList();
            // Each meta object collects only its own generic containers.
            metaObjectGenericContainers = new ArrayList();
            //this metaobject will have certain extension classes, let us
            //collect all of them.
            contList = theCurrentMetaObject.getContainerClasses();
            for(int nCont = 0; nCont < contList.size(); nCont++)
            {
                //EXTRACT ALL THE SMGT OBJECTS OTHER THAN 'MetaConstraint'
                aSmgtObject = (SmgtObject)contList.get(nCont);
                // Only non-constraint children are collected here. MetaConstraint children are
                // turned into separate MetaDataObjects in the loop below.
                if(aSmgtObject.getType().equals("MetaConstraint") == false)
                {
                    metaObjectGenericContainers.add(aSmgtObject);
                }
            }//for ends
            List constraintList = theCurrentMetaObject.getContainerClasses();
            SmgtObjectImpl currentConstraint = null;
            //build one MetaDataObject for each MetaConstraint of this MetaObject
            for(int j = 0; j < constraintList.size(); j++)
            {
                currentConstraint = 
                        (SmgtObjectImpl)constraintList.get(j);
                if(currentConstraint.getType().equals("MetaConstraint"))
                {
                    ArrayList savedConstraintList = 
                            (ArrayList)theMap.get(theCurrentMetaObject.getName());
                    MetaDataObjectImpl aMetaObject = 
                            new MetaDataObjectImpl();
                    aMetaObject.setName(theCurrentMetaObject.getName());
                    aMetaObject.setType(theCurrentMetaObject.getType());
                    aMetaObject.setDescription("None");
                    aMetaObject.setModuleName(strMetaDataModuleName);
                    //let us incorporate all the attributes and containers from the constraint
                    attrList = currentConstraint.getAttributeList();
                    contList = currentConstraint.getContainerClasses();
                    int n = 0;
                    for(n = 0; n < attrList.size(); n++)
                    {
                        aMetaObject.addAttribute((Attribute)attrList.get(n));
                    }
                    for(n = 0; n < contList.size(); n++)
                    {
                        aMetaObject.addContainer((SmgtObject)contList.get(n));
                    }//for ends
                    
                    
                    Attribute currentAttr = null;
                    Attribute returnedAttr = null;
                    //attributes listed here replace the generic ones instead of being merged
                    Attribute overWrittenAttribute = 
                            aMetaObject.getAttribute("overWrittenAttributes");
                    boolean bToOverWrite = false;
                    for(int k = 0; k < metaObjectGenericAttributes.size(); k++)
                    {
                        bToOverWrite = false;
                        currentAttr = 
                                (Attribute)metaObjectGenericAttributes.get(k);
                        returnedAttr = 
                                aMetaObject.getAttribute(currentAttr.getName());
                        if(overWrittenAttribute != null)
                        {
                            if(overWrittenAttribute.getValues().contains(
                                    currentAttr.getName()))
                            {
                                bToOverWrite = true;
                            }//if(overWrittenAttribute.getValues().contains()
                        }//if(overWrittenAttribute != null)
                        // If the constraint already has an attribute of this name and the name is
                        // not listed in "overWrittenAttributes", the generic values are appended
                        // to it. For example, a constraint "a"=[y] with generic "a"=[x] gets both
                        // y and x. Otherwise the generic attribute is passed to addAttribute.
                        if(returnedAttr != null && bToOverWrite == false)
                        {
                            returnedAttr.addValues(currentAttr.getValues());
                        }//if(returnedAttr != null)
                        else
                        {
                            aMetaObject.addAttribute(currentAttr);
                        }//else ends!!
                    }//for ends
                    SmgtObject currentObject = null;
                    List returnedContList = null;
                    for(int k = 0; k < metaObjectGenericContainers.size(); k++)
                    {
                        currentObject = 
                                (SmgtObject)metaObjectGenericContainers.get(k);
                        returnedContList = 
                                aMetaObject.getContainerClasses(
                                currentObject.getName(), currentObject.getType());
                        // A generic container is only added when the constraint has none with the
                        // same name and type, so the constraint's own containers take precedence.
                        if(returnedContList.size() == 0)
                        {
                            //then add it!!
                            aMetaObject.addContainer(currentObject);
                        }//		if(returnedContList.size() == 0)
                    }//for ends
                    
                    if(savedConstraintList == null)
                    {
                        savedConstraintList = new ArrayList();
                    }//if(savedConstraintList == null)
                    if(savedConstraintList.size()>0){
                    }
                    savedConstraintList.add(aMetaObject);
                    theMap.put(theCurrentMetaObject.getName(), savedConstraintList);
                    //FOR THE NEXT COMING CONSTRAINTS.
                    aMetaObject = new MetaDataObjectImpl();
                    aMetaObject.setName(theCurrentMetaObject.getName());
                    aMetaObject.setType(theCurrentMetaObject.getType());
                    aMetaObject.setDescription("None");
                    aMetaObject.setModuleName(strMetaDataModuleName);
                    
                }//if(currentConstraint.getType().equals("MetaConstraint"))
            }//for ends
            
        }//for ends
        
            }
    
    /**
     * Runs after every module is loaded, so an "extends" name can refer to a meta object that
     * appears later in the same module file. Each object gets its full allowed attribute names.
     * HashMap.values() gives them in no defined order.
     */
    private final void UpdateAllMetaDataObjects()
    {
        MetaDataObject theCurrentObject = null;
        //Now loop through all the modules
        HashMap theMap = null;
        ArrayList theMetaObjectObjList = null;
        Iterator it = metaDataModules.values().iterator();
        Iterator it2 = null;
        while(it.hasNext())
        {
            theMap = (HashMap)it.next();
            it2 = theMap.values().iterator();
            while(it2.hasNext())
            {
                theMetaObjectObjList = 
                        (ArrayList)it2.next();
                //now loop through all the Objects and keep the information
                for(int i = 0; i < theMetaObjectObjList.size(); i++)
                {
                    //now let us get the MetaDataObject
                    theCurrentObject = 
                            (MetaDataObject)theMetaObjectObjList.get(i);
                    
                    //let us take care of the "EXTENDS" KeyWord
                    HashMap theAttrs = new HashMap();
                    processExtendsKeyword(theMap, theCurrentObject, theAttrs);
                    // The allowed attribute list is a snapshot of the collected names, taken
                    // before addInheritedAttributes receives the map.
                    ArrayList theList = new ArrayList(theAttrs.values());
                    // FROM "THIS" constraint make the list of inherited and allowable atributes
                    ((MetaDataObjectImpl)theCurrentObject).addInheritedAttributes(theAttrs);
                    ((MetaDataObjectImpl)theCurrentObject).setAllowedAttributes(theList);
                    
                }//for ends
                
            }//while(it2.hasNext())
        }//while(it.hasNext())
    }//UpdateAllMetaDataObjects()
    
    
    
    /**
     * Collects into theAttrs the allowed attributes of this object and, recursively first, of
     * every object named in its "extends" values. Every extends name must be a meta object name of
     * the same module, because a missing entry gives a null list here. The extends chain must not
     * loop back on itself, since there is no visited set.
     */
    private final void processExtendsKeyword(HashMap theMap, 
                                             MetaDataObject theCurrentObject, 
                                             HashMap theAttrs)
                                             {
        //if this object extends any other Objects,
        //process them first
        List theList = theCurrentObject.getAttributeValues("extends");
        for(int i = 0; i < theList.size(); i++)
        {
            //get the List
            List theMetaObjectObjList = 
                    (ArrayList)theMap.get(theList.get(i));
            for(int k = 0; k < theMetaObjectObjList.size(); k++)
            {
                MetaDataObject theExtendedMetaObject = 
                        (MetaDataObject)theMetaObjectObjList.get(k);
                //proces this object and its own extensions
                processExtendsKeyword(theMap, 
                        theExtendedMetaObject, theAttrs);
            }//for ends
            
            
        }//for ends
        
        //after the extension Keyword has been processed, process the constraint
        //attribute
        String strTheCurrentValue = null;
        theList = theCurrentObject.getAttributeValues(
                "constraint", 
                "allowedAttributes");
        for(int i = 0; i < theList.size(); i++)
        {
            strTheCurrentValue = (String)theList.get(i);
            if(strTheCurrentValue != null)
            {
                if(strTheCurrentValue.equals(""))
                {
                    //do nothing
                }
                else
                {
                    // The first occurrence of a name is kept, so a name inherited from several
                    // parents is stored once. Empty and null values are skipped.
                    if(theAttrs.get(strTheCurrentValue) == null)
                    {
                        theAttrs.put(strTheCurrentValue, strTheCurrentValue);
                    }//
                }
            }//if(strTheCurrentValue != null)
        }//for ends
                }
    
    
    
    private final void resetFields()
    {
        metaDataModules = null;
        metaDataConstraintFactory = null;
        refToGenericFactory = null;
    }
    
    
    /**
     * The order is required. Modules must be loaded before UpdateAllMetaDataObjects can resolve
     * "extends" and allowed attributes. The constraint factory must be filled before any
     * getMetaObjects overload that evaluates constraints is called.
     */
    private MetaDataImpl()
    {
        resetFields();
        //maintain reference to the meta objects
        metaDataModules = new HashMap();
        //maintian reference to the contraint check objects
        metaDataConstraintFactory = new HashMap();
        //now assign all the references
        refToGenericFactory = GenericFactory.eINSTANCE;
        //now let us load
        
        //the list of Meta Data Modules
        loadAllMetaDataModules("metadata/MetaDataModuleList.data");
        //UPDATE THE METADATA OBJECTS +++++
        UpdateAllMetaDataObjects();
        loadMetaDataConstraintFactory("metadata/MetaDataConstraintsClasses.data");
        
    }
    
}
