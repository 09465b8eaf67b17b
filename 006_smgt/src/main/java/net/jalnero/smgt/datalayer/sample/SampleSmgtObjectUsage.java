package net.jalnero.smgt.datalayer.sample;

import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This class demonstrates the usage of SmgtObject API
 * 
 */
public class SampleSmgtObjectUsage {

	/**
	 * Crates a 'NamedObject' SmgtObject and print out the xml String
	 * representation.
	 * 
	 * Root_Object( uptime since thread ) [Heap( used limit )]
	 */
	public SmgtObject sample_usage_NamedObject() {

		// Any exception while building or printing is printed and turned into a null return, so
		// callers must check for null.
		try {
			// Create a 'NamedObject' SmgtObject
			GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE;
			// Every object in this sample comes from the shared eINSTANCE factory.
			SmgtObject anObj = theSmgtObjectFactory.createSmgtObject();
			// Set name to the SmgtObject
			anObj.setName("Root_Object");
			// Set type to the SmgtObject
			anObj.setType("TypeABC");
			// Add attributes to the SmgtObject
			anObj.addAttribute("uptime", "uptime");
			// Each value here is just the attribute's own name, so the XML shows names rather than
			// live data.
			anObj.addAttribute("since", "since");
			anObj.addAttribute("thread", "thread");
			// heapUsed and heapLimit come back as the values of the contained Heap object's used
			// and limit attributes.
			anObj.addAttribute("heapUsed", "heapUsed");
			anObj.addAttribute("heapLimit", "heapLimit");
			// Create a contained SmgtObject
			SmgtObject aContainedObj = theSmgtObjectFactory.createSmgtObject();
			// Set name to the contained SmgtObject
			aContainedObj.setName("Heap");
			// Set type to the SmgtObject
			aContainedObj.setType("HeapBlock");
			// Add attributes to the SmgtObject
			aContainedObj.addAttribute("used", "heapUsed");
			aContainedObj.addAttribute("limit", "heapLimit");
			// Add contained SmgtObject to the Root SmgtObject
			anObj.addContainer(aContainedObj);
			// Print out the xml representation
			System.out
					.println("*** Print out XML representation for NamedObject ***");
			System.out.println(anObj.toXml());
			return anObj;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * Crates a 'UnamedObject' SmgtObject and print out the xml String
	 * representation.
	 * 
	 * ( uptime since thread ) [Heap( used limit )]
	 */
	public SmgtObject sample_usage_UnamedObject() {

		try {
			// Create a 'UnamedObject' SmgtObject
			GenericFactory theSmgtObjectFactory = GenericFactory.eINSTANCE;
			// No setName or setType call follows anywhere below; that absence alone is what makes
			// these objects unnamed.
			SmgtObject anObj = theSmgtObjectFactory.createSmgtObject();
			// Name and type not set so this is an 'UnamedObject'
			// Add attributes to the SmgtObject
			anObj.addAttribute("uptime", "uptime");
			anObj.addAttribute("since", "since");
			anObj.addAttribute("thread", "thread");
			anObj.addAttribute("heapUsed", "heapUsed");
			anObj.addAttribute("heapLimit", "heapLimit");
			// Create a contained SmgtObject
			SmgtObject aContainedObj = theSmgtObjectFactory.createSmgtObject();
			// Name and type of the contained SmgtObject not set so this is an 'UnamedObject'
			// Add attributes to the contained SmgtObject
			aContainedObj.addAttribute("used", "heapUsed");
			aContainedObj.addAttribute("limit", "heapLimit");
			// Add contained SmgtObject to the Root SmgtObject
			anObj.addContainer(aContainedObj);
			// Print out the xml representation
			System.out
			.println("*** Print out XML representation for UnamedObject ***");
					System.out.println(anObj.toXml());
			return anObj;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * This is a simple main to use this sample
	 */
	public static void main(String[] args) {
		// Each sample catches its own exceptions and returns null, so this catch sees only
		// failures outside them.
		try {
			SampleSmgtObjectUsage client = new SampleSmgtObjectUsage();

			// Returned objects are discarded; each call is run only for the XML it prints.
			client.sample_usage_NamedObject();
			client.sample_usage_UnamedObject();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
