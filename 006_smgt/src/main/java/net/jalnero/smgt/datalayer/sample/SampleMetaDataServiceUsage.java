/*
 * Looks up meta objects through the MetaData service and prints what each describes: allowed child
 * container names, the allowedAttributes values, data definition and data containers, and
 * constraints. taskInitMetaClient must run first, because it fetches the service by the name
 * MetaDataService from the DataLayerImpl singleton into the one field every query method reads.
 * Lookups go by module and existing object, or by the PolicyManagement module with a key and a
 * constraint built from device, applicability, role and rule type strings, or by that module and
 * key alone. Each query method catches and prints its own exceptions, and main runs a single
 * constrained lookup.
 */
package net.jalnero.smgt.datalayer.sample;

import java.util.List;

import net.jalnero.smgt.datalayer.impl.DataLayerImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.metadata.MetaData;
import net.jalnero.smgt.metadata.MetaDataObject;
import net.jalnero.smgt.metadata.impl.PolicyMetaConstraintImpl;

public class SampleMetaDataServiceUsage
{
	/**
	 * Null until taskInitMetaClient; a query made before that throws NullPointerException, which
	 * the query's own catch prints.
	 */
	private MetaData     	 myMetaDataService;

	//========================================================
	// Initialize the access to the MetaData service
	//========================================================
 public void taskInitMetaClient() 
 throws Exception 
 {
	// The cast throws ClassCastException if the service registered under that name is not a
	// MetaData; this method passes every exception on to its caller.
	myMetaDataService = (MetaData) DataLayerImpl.getInstance().getService("MetaDataService");
 }
	
	 /**
	  * Request the Meta Object that matches the given object and prints it
	  */
   public void getMetaObject (String metaModuleName,
       				      SmgtObject existingObjectInTheContext) {
	   // Only the first object of the returned list is printed; an empty list prints No Object
	   // found, and a null list throws into the catch.
	   try {
		   List theReturnedList = myMetaDataService.getMetaObjects(metaModuleName, existingObjectInTheContext);
		   if (theReturnedList.size()>0) {
			   MetaDataObject theObject = (MetaDataObject) theReturnedList.get(0);

			   if (theObject != null) {
				   System.out.println("-------------------------------------------");
				   System.out.println("MetaDataObject Name: "+theObject.getName());
				   // exercise the API to get the children of the object
				   List thePRChildren = theObject.getAllowedContainerNames();
				   // Both lists may be null and are then skipped; each entry is printed with its
				   // index.
				   if (thePRChildren != null)
					   for (int i=0; i<thePRChildren.size(); ++i)
						   System.out.println("Allowed Child ["+i+"]="+thePRChildren.get(i));

				   // exercise the API to get the allowed attributes
				   System.out.println("********");
				   List theAllowedAttributes = theObject.getAttributeValues("allowedAttributes");
				   if (theAllowedAttributes != null)
					   for (int i=0; i<theAllowedAttributes.size(); ++i)
						   System.out.println("Allowed Attribute["+i+"]="+theAllowedAttributes.get(i));
			   }
		   }
		   else
			   System.out.println("No Object found\n");
		   } catch (Exception ex) {
			   ex.printStackTrace();
		   }
   }
	
	/**
	 * Request the Meta Object that matches metaObjectKey and rule context
	 * displays its children and additional data if any
	 */
  public void getMetaObject(String metaObjectKey, String strDevice, 
                            String strApplicability, String strRole, 
                            String strRuleType)
  {      
	  // Each of the four strings must be non-null, because equals is called on it; an empty string
	  // leaves that part of the constraint unset. With main's values JUNOS, output, JUNOS and
	  // JUNOS FILTER, all four setters run.
	  PolicyMetaConstraintImpl theContext = new PolicyMetaConstraintImpl();
	  if (!strDevice.equals(""))
		  theContext.setDevices(strDevice);
	  if (!strApplicability.equals(""))
		  theContext.setApplicability(strApplicability);
	  if (!strRole.equals(""))
		  theContext.setRoles(strRole);
	  if (!strRuleType.equals(""))
		  theContext.setRuleType(strRuleType);
	  
	  try {
		  List theReturnedList = myMetaDataService.getMetaObjects("PolicyManagement", metaObjectKey, theContext);
		  if (theReturnedList.size()>0) {
			  MetaDataObject theObject = 
				  (MetaDataObject) myMetaDataService.getMetaObjects("PolicyManagement", metaObjectKey, theContext).get(0);

			  if (theObject != null) {
				  System.out.println("-------------------------------------------");
				  System.out.println("MetaDataObject Name: "+theObject.getName());
				  // exercise the API to get the children of the object
				  List thePRChildren = theObject.getAllowedContainerNames();
				  if (thePRChildren != null)
					  for (int i=0; i<thePRChildren.size(); ++i)
						  System.out.println("Allowed Child ["+i+"]="+thePRChildren.get(i));

				  // exercise the API to get the allowed attributes
				  System.out.println("********");
				  List theAllowedAttributes = theObject.getAttributeValues("allowedAttributes");
				  if (theAllowedAttributes != null)
					  for (int i=0; i<theAllowedAttributes.size(); ++i)
						  System.out.println("Allowed Attribute["+i+"]="+theAllowedAttributes.get(i));

				      // test the data definition container
				  	  List theDataContainer = theObject.getDataDefinitionContainer();
				  	  // Each data definition entry is an SmgtObject whose container classes are
				  	  // printed one level down, so the output shows two levels of names.
				  	  SmgtObject anObject = null, anObject2=null;
				  	  System.out.println("*** Data Definition Container ***");
				  	  for (int i=0; i<theDataContainer.size(); ++i)
				  	  {
				  		  anObject = (SmgtObject)theDataContainer.get(i);
				  		  System.out.println("Data Definition Container:"+anObject.getName());
						  for (int k=0; k<anObject.getContainerClasses().size(); ++k)
						  {
							  anObject2 = (SmgtObject)anObject.getContainerClasses().get(k);
							  System.out.println("Data Container:"+anObject2.getName());
						  }
				  	  }
					  System.out.println("-------------------------------------------\n");

					  // Prints the whole allowed attribute names list through its toString, after
					  // the @@: tag.
					  System.out.println("@@:"+theObject.getAllowedAttributesNames()); 
					  
					  // test the data container
					  System.out.println("*** Data Container ***");
					  // The data container is walked one level only, printing each entry's name.
					  theDataContainer = theObject.getDataContainer();
				  	  anObject = null;
				  	  for (int i=0; i<theDataContainer.size(); ++i) {
				  		  anObject = (SmgtObject)theDataContainer.get(i);
				  		  System.out.println("Data Container:"+anObject.getName());
				  	  }
				  	   
				      // test the method to get additional attributes
				  	  List vals = theObject.getFromDataDefinitionContainer
				  	                    ("userData", "editorInfo", "PolicyEditor_Data", "contextMenu");
				  	 // Printed through the list's toString; the second lookup with other keys
				  	 // reuses the same variable.
				  	 System.out.println("vals="+vals);
				  	 vals =  theObject.getFromDataDefinitionContainer
				  	                ("userData", "ObjectType", "ChildType_Data", "ruleType");
				      System.out.println("vals="+vals);

				  	 System.out.println("Children:"+theObject.getAllowedContainerNames());
			  }
		  }
		  else
			  System.out.println("No Object found\n");
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }
  }
  
  //------------------------------------------------------------
  // Prints the additional information for the object
  //------------------------------------------------------------
  public void getPolicyObjectAdditionalInfo(String strMetaObjectKey)
  {      
	  // Unlike getMetaObject, this prints every returned meta object, not only the first; a null
	  // or empty list prints nothing, and each data container list is printed whole through
	  // toString.
	  try {
		  MetaDataObject theMetaObject = null;
  		  List theList = myMetaDataService.getMetaObjects("PolicyManagement", strMetaObjectKey);

  		  if (theList!=null && theList.size()>0) {
  			 for (int i=0; i<theList.size(); ++i) {
  				theMetaObject = (MetaDataObject)theList.get(i);
  				List theAdditionalInfo = theMetaObject.getDataContainer();
  				System.out.println("\n Additional Information:\n"+ theAdditionalInfo.toString());
      	        System.out.println("********");
  			 }
  		  }
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  }
  
  //------------------------------------------------------------
  // Prints the constraints of each matching meta object
  //------------------------------------------------------------
  public void getPolicyFilterActionConstraints (String strMetaObjectKey)
  {      
  	// Same loop as getPolicyObjectAdditionalInfo, but it prints each meta object's name with its
  	// constraints container instead of its data container.
  	try {
  		MetaDataObject theMetaObject = null;
  		List theList = myMetaDataService.getMetaObjects("PolicyManagement", strMetaObjectKey);
  		if (theList!=null && theList.size()>0) {
  			 for (int i=0; i<theList.size(); ++i) {
  				theMetaObject = (MetaDataObject)theList.get(i);
  				List theConstraint = theMetaObject.getConstraintsContainer();
  				System.out.println("\n"+theMetaObject.getName() +" Constraints:\n"+ theConstraint.toString());
    	        System.out.println("********");    			
  			 }
  		  }
  	} catch (Exception ex) {
  		ex.printStackTrace();
  	}
  }

	/**
	 *  Starts the test
	 */
  public static void main(String[] args)
  {
	 try {
		 SampleMetaDataServiceUsage client = new SampleMetaDataServiceUsage();

		 // test the MetaData part
		 client.taskInitMetaClient();

		 // Traced through the constrained getMetaObject: key PolicyTrafficMirrorAction in
		 // PolicyManagement, with device JUNOS, applicability output, role JUNOS and rule type
		 // JUNOS FILTER, all non-empty, so each sets its part of the constraint. An exception from
		 // taskInitMetaClient skips this call.
		 client.getMetaObject("PolicyTrafficMirrorAction", "JUNOS", "output", "JUNOS", "JUNOS FILTER");
	 } catch (Exception ex) {
		 ex.printStackTrace();
	 }
  }

 /**
  * The constructor calls this, so taskInitMetaClient must run before any query.
  */
 private final void this_() {
	 myMetaDataService=null; 
 }
            	
public SampleMetaDataServiceUsage() {
	super();
	this_();
}
}
