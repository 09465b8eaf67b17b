/*
 * Builds two small SmgtObject trees that match except for one attribute value, asks
 * DataManipulationService whether they differ, and prints the collected differences as XML. Each
 * tree has a typed root with five attributes, a typed Heap container with two, and two untyped
 * grandchildren under Heap with two attributes each. The three builder methods make the same
 * shape; sample_usage_NamedObject also prints its tree as XML and main does not call it. Every
 * builder prints any exception and returns null.
 */
package net.jalnero.smgt.datalayer.sample;

import java.util.ArrayList;

import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.impl.DataManipulationServiceImpl;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

public class SampleDataManipulationServiceUsage  {
	
	/**
	 * Control tree for the comparison; its attribute values repeat the attribute names, for
	 * example uptime = uptime.
	 */
	public SmgtObject sampleControlObject() 
	{
		try {
			GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE;
			SmgtObject anObj = theSmgtObjectFactory.createSmgtObject();
			anObj.setName("Root_Object");
			anObj.setType("TypeABC");
			anObj.addAttribute("uptime",  "uptime");
			anObj.addAttribute("since",   "since");
			anObj.addAttribute("thread",  "thread");
			anObj.addAttribute("heapUsed","heapUsed");
			anObj.addAttribute("heapLimit","heapLimit");

			// add the contained Object under
			SmgtObject aContainedObj = theSmgtObjectFactory.createSmgtObject();
			anObj.addContainer(aContainedObj);
			aContainedObj.setName("Heap");
			aContainedObj.setType("HeapBlock");
			aContainedObj.addAttribute("used", "heapUsed");
			aContainedObj.addAttribute("limit","heapLimit");
			
			// add a sub-container
			SmgtObject aSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			// The grandchildren get a name and attributes but no type; only Root_Object and Heap
			// call setType.
			aSubContainedObj.setName("Heap-Child");
			aSubContainedObj.addAttribute("child-used", "Child-heapUsed");
			aSubContainedObj.addAttribute("child-limit","Child-heapLimit");
			aContainedObj.addContainer(aSubContainedObj);
			
			// one more child
			SmgtObject anotherSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			anotherSubContainedObj.setName("Heap-Child2");
			anotherSubContainedObj.addAttribute("child2-used", "Child2-heapUsed");
			anotherSubContainedObj.addAttribute("child2-limit","Child2-heapLimit");
			aContainedObj.addContainer(anotherSubContainedObj);
            return anObj;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds the control tree again with a single changed value, so the comparison has one
	 * difference to find.
	 */
	public SmgtObject sampleTestObject() 
	{
		try {
			GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE;
			SmgtObject anObj = theSmgtObjectFactory.createSmgtObject();
			anObj.setName("Root_Object");
			anObj.setType("TypeABC");
			anObj.addAttribute("uptime",  "uptime");
			anObj.addAttribute("since",   "since");
			anObj.addAttribute("thread",  "thread");
			anObj.addAttribute("heapUsed","heapUsed");
			anObj.addAttribute("heapLimit","heapLimit");

			// add the contained Object under
			SmgtObject aContainedObj = theSmgtObjectFactory.createSmgtObject();
			anObj.addContainer(aContainedObj);
			aContainedObj.setName("Heap");
			aContainedObj.setType("HeapBlock");
			aContainedObj.addAttribute("used", "heapUsed");
			// heapLimit1234 instead of heapLimit is the only value that differs from
			// sampleControlObject.
			aContainedObj.addAttribute("limit","heapLimit1234");
			
			// add a sub-container
			SmgtObject aSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			aSubContainedObj.setName("Heap-Child");
			aSubContainedObj.addAttribute("child-used", "Child-heapUsed");
			aSubContainedObj.addAttribute("child-limit","Child-heapLimit");
			aContainedObj.addContainer(aSubContainedObj);
			
			// one more child
			SmgtObject anotherSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			anotherSubContainedObj.setName("Heap-Child2");
			anotherSubContainedObj.addAttribute("child2-used", "Child2-heapUsed");
			anotherSubContainedObj.addAttribute("child2-limit","Child2-heapLimit");
			aContainedObj.addContainer(anotherSubContainedObj);
            return anObj;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
    /**
     * Same tree as sampleControlObject, with its toXml output printed before it is returned.
     */
    public SmgtObject sample_usage_NamedObject()
	{
		try {
			GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE;
			SmgtObject anObj = theSmgtObjectFactory.createSmgtObject();
			anObj.setName("Root_Object");
			anObj.setType("TypeABC");
			anObj.addAttribute("uptime",  "uptime");
			anObj.addAttribute("since",   "since");
			anObj.addAttribute("thread",  "thread");
			anObj.addAttribute("heapUsed","heapUsed");
			anObj.addAttribute("heapLimit","heapLimit");

			// add the contained Object under
			SmgtObject aContainedObj = theSmgtObjectFactory.createSmgtObject();
			anObj.addContainer(aContainedObj);
			aContainedObj.setName("Heap");
			aContainedObj.setType("HeapBlock");
			aContainedObj.addAttribute("used", "heapUsed");
			aContainedObj.addAttribute("limit","heapLimit");
			
			// add a sub-container
			SmgtObject aSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			aSubContainedObj.setName("Heap-Child");
			aSubContainedObj.addAttribute("child-used", "Child-heapUsed");
			aSubContainedObj.addAttribute("child-limit","Child-heapLimit");
			aContainedObj.addContainer(aSubContainedObj);
			
			// one more child
			SmgtObject anotherSubContainedObj = theSmgtObjectFactory.createSmgtObject();
			anotherSubContainedObj.setName("Heap-Child2");
			anotherSubContainedObj.addAttribute("child2-used", "Child2-heapUsed");
			anotherSubContainedObj.addAttribute("child2-limit","Child2-heapLimit");
			aContainedObj.addContainer(anotherSubContainedObj);

			// The string representation for the named object
			System.out.println("*** Print out XML representation for NamedObject ***");
			System.out.println(anObj.toXml());
            return anObj;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

    public static void main( String[] args )
    {
    	try {
	    	SampleDataManipulationServiceUsage client = new SampleDataManipulationServiceUsage();
	    	// The service comes from the DataManipulationServiceImpl singleton.
	    	DataManipulationService myService = DataManipulationServiceImpl.getInstance();
	    	
	    	SmgtObject theControlObject = client.sampleControlObject();
	    	SmgtObject theTestObject    = client.sampleTestObject();
	    	
	    	// Empty object named DiffDetails of type Details, handed to isDifferent as the place
	    	// for the differences it finds; it is printed only when the trees differ.
	    	SmgtObject diffDetailsObject = 
	    		                      GenericFactory.eINSTANCE.createSmgtObject("DiffDetails", "Details");
	    	
//	    	take all attributes
	    	ArrayList attrsToIgnore = new ArrayList();
	    	// Between these two inputs the only differing value is Heap's limit, heapLimit against
	    	// heapLimit1234; the returned boolean alone picks which message is printed.
	    	boolean isObjectsDifferent = 
	    		               myService.isDifferent(theControlObject, theTestObject, attrsToIgnore, diffDetailsObject);
	    	if (isObjectsDifferent) {
			    System.out.println("The objects are different!!!!");
			    System.out.println("\n\n\n***** Difference ******");
			    System.out.println(diffDetailsObject.toXml());
	    	}
	    	else
	    		System.out.println("The objects are identical!!!");
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
}
