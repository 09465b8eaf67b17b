/*
 * Drives a data access service through a fixed script of operations on one XML-backed context.
 * taskInit creates the service, registers this object as a client and opens a context on a data
 * file with an optional mapping. The later tasks look up objects by ObjectName, bind, rebind and
 * unbind one entry, and commit. Every task reads the same four fields, so taskInit must run before
 * any of them. main runs the script in order and commits after each change.
 */
package net.jalnero.smgt.datalayer.sample;

import java.util.ArrayList;
import java.util.List;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.common.xmljndi.Constants;
import net.jalnero.smgt.datalayer.DataAccessClient;
import net.jalnero.smgt.datalayer.DataAccessClientId;
import net.jalnero.smgt.datalayer.DataAccessContextId;
import net.jalnero.smgt.datalayer.DataAccessService;
import net.jalnero.smgt.datalayer.DataAccessServiceFactory;
import net.jalnero.smgt.datalayer.ObjectName;
import net.jalnero.smgt.datalayer.ObjectNameFactory;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * Implements DataAccessClient so that it can hand itself to registerClient in taskInit and
 * taskInitMetaClient.
 */
public class SampleDataLayerClient implements DataAccessClient
{
	private DataAccessService     myDataLayerService;
	private ObjectNameFactory     myObjectNameFactory;
	/**
	 * Id returned by registerClient; createContext and unRegisterClient both need it, so it stays
	 * null until one of the init tasks has run.
	 */
	private DataAccessClientId    myClientId;
	/**
	 * Id returned by createContext; lookup, bind, rebind, unbind, commit and removeContext all
	 * take it. It stays null if createContext throws or if only taskInitMetaClient was run.
	 */
	private DataAccessContextId   myContextId;
	

/**
 * Each call creates a new service and registers again, replacing any ids held from an earlier
 * call. mappingFile is checked before rootTag, so with both set rootTag is used only together with
 * the given file; main passes system properties, so with neither set the context gets no mapping.
 */
public void taskInit(String	dataFile, 
		             String rootTag,
		             String mappingFile) 
throws Exception 
{
	myDataLayerService = DataAccessServiceFactory.eINSTANCE.createDataAccessService();
	myObjectNameFactory = ObjectNameFactory.eINSTANCE;
	
	// register this client
	myClientId = myDataLayerService.registerClient(this);

	// Load the mapping if needed
	SmgtXmlMapping mapping=null;
	/*----------------------------------------------------------------------------
	 * if a specific mapping is defined create an instance of the mapping,
	 * if only the root is defined, create the mapping with the default mapping
	 * if nothing is defined, no mapping is passed
	 *----------------------------------------------------------------------------
	 */  
	if (mappingFile!=null)
		mapping = new SmgtXmlMapping(rootTag, mappingFile);
	else
	   if (rootTag!=null)
		  mapping = new SmgtXmlMapping(rootTag, Constants.CONTAINER_MAPPING_PROPS);
		   
	// create the context
	try {
		// A dataFile without a scheme is taken as a file path. A failed createContext is printed
		// and then passed on to the caller.
		myContextId = myDataLayerService.createContext(myClientId, dataFile, mapping);
	} catch (Exception ex) {
		// Rethrowing after printing lets main's catch stop the script, so no task runs against a
		// null context; main then prints the trace a second time.
		ex.printStackTrace();
		throw ex;
	}
}

 /**
  * Registers only: no context is created and myObjectNameFactory keeps its value, null on a fresh
  * instance, so the lookup and bind tasks still need taskInit.
  */
 public void taskInitMetaClient() throws Exception {
	myDataLayerService = DataAccessServiceFactory.eINSTANCE.createDataAccessService();

	// register this client
	myClientId = myDataLayerService.registerClient(this);
}
	
	
 // navigating the data tree containing the ObjectNames
 public void taskSearch()
 throws Exception
 {
 	// A null lookup result skips the printing block, leaving only the banners in the output.
 	ObjectName theSdxObjectName = myObjectNameFactory.createName("toto/main");
 	SmgtObject theSmgtObject = myDataLayerService.lookup(myContextId, theSdxObjectName);
 	System.out.println("Lookup for ObjectName:"+theSdxObjectName.toString());
 	System.out.println("**** Lookup Result *****");
 	List theAttributes = null;
 	if (theSmgtObject!=null)
 	{
	 	System.out.println("Object Full Name:"+theSmgtObject.getFullName());
	 	System.out.println("ObjectClass Type:"+theSmgtObject.getType()+" Name:"+theSmgtObject.getName());
	 	System.out.println("ObjectClass Attributes");
	 	
        // get the attributes and print it out
        // print out list of attributes
	 	theAttributes = theSmgtObject.getAttributes();
	 	for (int i=0; i<theAttributes.size(); ++i)
	 	   System.out.println(theAttributes.get(i).toString());
 	}
 	System.out.println("**** Lookup Result *****");
 	theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default/virtualRouter/router_02");
 	theSmgtObject = myDataLayerService.lookup(myContextId, theSdxObjectName);
	System.out.println("Lookup for ObjectName:"+theSdxObjectName.toString());
 	System.out.println("**** Lookup Result *****");
 	if (theSmgtObject!=null)
 	{
	 	System.out.println("Object Full Name:"+theSmgtObject.getFullName());
	 	System.out.println("ObjectClass Type:"+theSmgtObject.getType()+" Name:"+theSmgtObject.getName());
	 	System.out.println("ObjectClass Attributes");
	 	
        // get the attributes and print it out
        // print out list of attributes
	 	theAttributes = theSmgtObject.getAttributes();
	 	for (int i=0; i<theAttributes.size(); ++i)
	 	   System.out.println(theAttributes.get(i).toString());
 	}
    System.out.println("**** Lookup Result *****");
 }
 
 /**
  * Builds an entry named newRouter of type virtualRouter with one parameter attribute, binds it
  * under toto/main/network/default, then reads it back. The read-back name is the bind parent
  * followed by the type and then the name: toto/main/network/default + virtualRouter + newRouter.
  * A null lookup result makes the first print throw, and the catch prints that trace instead of
  * the attributes.
  */
 public void taskBindNewEntry()
 {
	 System.out.println("taskBindNewEntry");
	 try {
		ObjectName  theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default");
	 	SmgtObject theNewContainer = new SmgtObjectImpl("newRouter", "virtualRouter");
	 	Attribute anAttribute = new AttributeImpl("parameter", "default_value");
	 	ArrayList attributesList = new ArrayList();
	 	attributesList.add(anAttribute);
	 	theNewContainer.getAttributes().addAll(attributesList); // keeps the name and type attributes
	 	// In main this runs twice, the second time after taskUnBindEntry and a commit have removed
	 	// the first binding.
	 	myDataLayerService.bind(myContextId, theSdxObjectName, theNewContainer);
	 	theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default/virtualRouter/newRouter");
	 	SmgtObject theSmgtObject = myDataLayerService.lookup(myContextId, theSdxObjectName);
	 	System.out.println("Lookup for ObjectName:"+theSdxObjectName.toString());
	 	System.out.println("**** Lookup Result *****");
	 	System.out.println("Object Full Name:"+theSmgtObject.getFullName());
	 	System.out.println("ObjectClass Type:"+theSmgtObject.getType()+" Name:"+theSmgtObject.getName());
	 	System.out.println("ObjectClass Attributes");
	 	
	    // get the attributes and print it out
	    // print out list of attributes
	    List theAttributes = theSmgtObject.getAttributes();
	    for (int i=0; i<theAttributes.size(); ++i)
	       System.out.println(theAttributes.get(i).toString());
	} catch (Exception ex) {
		 ex.printStackTrace();
	}
 }
 
 /**
  * Same steps as taskBindNewEntry but through rebind, with a parameter attribute that carries two
  * values. main runs it while newRouter is bound from the previous bind, so the lookup afterwards
  * reads the entry at that name after the rebind.
  */
 public void taskReBindNewEntry()
 {
	 System.out.println("taskReBindNewEntry");
	 try {
		ObjectName  theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default");
	 	SmgtObject theNewContainer = new SmgtObjectImpl("newRouter", "virtualRouter");
	 	Attribute anAttribute = new AttributeImpl("parameter", "default_value_rebind");
	 	// Gives parameter a second value, so it holds default_value_rebind and
	 	// another_value_entry.
	 	anAttribute.addValue("another_value_entry");
	 	ArrayList attributesList = new ArrayList();
	 	attributesList.add(anAttribute);
	 	theNewContainer.getAttributes().addAll(attributesList); // keeps the name and type attributes
	 	myDataLayerService.rebind(myContextId, theSdxObjectName, theNewContainer);
	 	theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default/virtualRouter/newRouter");
	 	SmgtObject theSmgtObject = myDataLayerService.lookup(myContextId, theSdxObjectName);
	 	System.out.println("Lookup for ObjectName:"+theSdxObjectName.toString());
	 	System.out.println("**** Lookup Result *****");
	 	System.out.println("Object Full Name:"+theSmgtObject.getFullName());
	 	System.out.println("ObjectClass Type:"+theSmgtObject.getType()+" Name:"+theSmgtObject.getName());
	 	System.out.println("ObjectClass Attributes");
	 	
	    // get the attributes and print it out
	    // print out list of attributes
	    List theAttributes = theSmgtObject.getAttributes();
	    for (int i=0; i<theAttributes.size(); ++i)
	       System.out.println(theAttributes.get(i).toString());
	} catch (Exception ex) {
		 ex.printStackTrace();
	}
 }
 
 /**
  * Unbinds by the full name the bind tasks read back, not by the parent name they bind under.
  */
 public void taskUnBindEntry()
 {
	 System.out.println("taskUnBindEntry");
	 try {
 	    ObjectName  theSdxObjectName = myObjectNameFactory.createName("toto/main/network/default/virtualRouter/newRouter");
 	    myDataLayerService.unbind(myContextId, theSdxObjectName);
 	} catch (Exception ex) {
		 ex.printStackTrace();
	}
 }
 
 /**
  * Calls taskSearch on the context id that was just removed; the banner marks the exception it
  * prints as an intended test. If taskSearch throws, the closing banner is skipped and the catch
  * prints the trace.
  */
 public void taskRemoveContextAndSearch()
 {
	 System.out.println("taskRemoveContextAndSearch");
 	try {
 		myDataLayerService.removeContext(myContextId);
 		System.out.println("********************************");
		System.out.println("THE FOLLOWING EXCEPTION IS A TEST");
		taskSearch();
		System.out.println("********************************");
 	} catch (Exception ex) {
 		ex.printStackTrace();
 	}
 }

 /**
  * Same pattern as taskRemoveContextAndSearch, but the step after removeContext is
  * unRegisterClient; main does not call it.
  */
 public void taskRemoveContextAndUnRegister()
 {
	 System.out.println("taskRemoveContextAndUnRegister");
 	try {
 		myDataLayerService.removeContext(myContextId);
 		System.out.println("********************************");
 		System.out.println("THE FOLLOWING EXCEPTION IS A TEST");
 		myDataLayerService.unRegisterClient(myClientId);
 		System.out.println("********************************");
 	} catch (Exception ex) {
 		ex.printStackTrace();
 	}
 }
 
 public void taskUnRegister()
 {
	 System.out.println("taskUnRegister");
 	try {
 		myDataLayerService.unRegisterClient(myClientId);
 		System.out.println("********************************");
 	    
 	} catch (Exception ex) {
 		ex.printStackTrace();
 	}
 }

 /**
  * main calls this after the search and after each bind, unbind and rebind.
  */
 public void taskCommit()
 {
	 System.out.println("taskCommit");
 	try {
 		myDataLayerService.commit(myContextId);
 	} catch (Exception ex) {
 		ex.printStackTrace();
 	}
 }
 
 
 /**
  * Only dataFile has a default, a relative path under resource; mappingFile and rootTag stay null
  * unless their properties are set. The run ends by removing the context and searching it. An
  * exception from taskInit or taskSearch ends the run, while the other tasks catch their own.
  */
 public static void main(String[] args)
 {
	 try {
		SampleDataLayerClient client = new SampleDataLayerClient();
		String dataFile = (System.getProperty( "dataFile" ) != null) ? System.getProperty( "dataFile" ) :
			        								  				   "resource/NetworkConfigurationFilterExample.xml";
		String mappingFile  = System.getProperty( "mappingFile" );
        String rootTag      = System.getProperty( "rootTag" );

        client.taskInit(dataFile, rootTag, mappingFile);
		client.taskSearch();
		client.taskCommit();
		
		client.taskBindNewEntry();
		client.taskCommit();
		
		client.taskUnBindEntry();
		client.taskCommit();
		
		client.taskBindNewEntry();
		client.taskCommit();
		
		client.taskReBindNewEntry();
		client.taskCommit();
		
		client.taskRemoveContextAndSearch();
	} catch (Exception ex) {
		ex.printStackTrace();
	}
 }

 /**
  * The constructor calls this, so a new client holds no service, factory or ids until taskInit.
  */
 private final void this_() {
	 myDataLayerService=null; 
	 myObjectNameFactory=null;
	 myClientId=null;
	 myContextId=null;
 }

public SampleDataLayerClient() {
	super();
	this_();
}
}
