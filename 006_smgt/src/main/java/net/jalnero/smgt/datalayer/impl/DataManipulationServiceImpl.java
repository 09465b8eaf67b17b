package net.jalnero.smgt.datalayer.impl;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.common.binding.xml.XmlToSmgtObject;
import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.common.xmljndi.XmlJavaParsingUtilities;
import net.jalnero.smgt.datalayer.DataLayerException;
import net.jalnero.smgt.datalayer.DataLayerFilter;
import net.jalnero.smgt.datalayer.DataManipulationService;
import net.jalnero.smgt.datalayer.Scope;
import net.jalnero.smgt.datalayer.XmlExternalizationStyle;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.FilterSyntaxError;

/**
 * Provides interface to higher layers of SMGT to manipulate a hierarchical tree
 * of objects rooted in a Smgt Generic Object. These operations can range from
 * simple retrieval of any Smgt Object with by specifying a filter that is
 * applied to several attribute types of the Smgt Object to sophisticated<br>
 * <br>
 * (1) Object comparison accross differing contents<br>
 * (2) Object differences with configurable comparison rules<br>
 * <br>
 */
public class DataManipulationServiceImpl implements
		DataManipulationService {

    /** To store the service log */
    public static LogWriter deb = LogWriter
        .getLogWriter("DataLayer.DataManipulationServiceImpl",
                      (byte) 10);
    public static LogWriter     info = LogWriter.getLogWriter("DataLayer.DataManipulationServiceImpl",
            (byte) 20);
    private static DataManipulationServiceImpl myInstance = null;
    /**
     * Creates the single instance on first call; the constructor is private, so this is the only
     * way to obtain one.
     */
    public static DataManipulationService getInstance() {
		synchronized (DataManipulationServiceImpl.class) {
			if (myInstance == null) {
				myInstance = new DataManipulationServiceImpl();
			}
		}

		return myInstance;
	}
	
	/**
	 * Performs search for a Smgt Object given a Smgt Object "Path" relative to the
	 * root Smgt Object and a match string. It can be thought of as the equivalent
	 * of a file system search at a given directory level. If the user wants more
	 * control then they should get the Smgt Object root by accessing the Smgt Object
	 * partition via JNDI and then traverse it at will and perform checks using the 
	 * Generic Meta Model APIs
	 * 
	 * @param  aSmgtObject SmgtObject the root object of the search.
	 * @param  objectPath The object path used for matching the requests defines for
	 *                    now only the search at the container level i.e "Manager", "managedElements"
	 * @param  bUseTag boolean Indicates whether we should use name or tag
	 *                         for lookup
	 * @return List the list of matching SmgtObjects
	 * @exception DataLayerException Parsing error or invalid object types .. etc
	 */
	public List lookup(SmgtObject aSmgtObject, 
					   String     objectPath,
					   boolean    bUseTag)
	throws DataLayerException {
		// Uses "/" as the path delimiter.
		return lookup(aSmgtObject, objectPath, "/", bUseTag);
	}

	/**
	 * Performs search for a Smgt Object given a Smgt Object "Path" relative to the
	 * root Smgt Object and a match string. It can be thought of as the equivalent
	 * of a file system search at a given directory level. If the user wants more
	 * control then they should get the Smgt Object root by accessing the Smgt Object
	 * partition via JNDI and then traverse it at will and perform checks using the 
	 * Generic Meta Model APIs
	 * 
	 * @param  aSmgtObject SmgtObject the root object of the search.
	 * @param  objectFullPath The object complete path used for matching the requests 
	 *                        defines for now only the search at the container level 
	 *                        i.e "Manager", "managedElements"
	 * @param  bUseTag boolean Indicates whether we should use name or tag
	 *                         for lookup
	 * @return List the list of matching SmgtObjects
	 * @exception DataLayerException Parsing error or invalid object types .. etc
	 */
	public List lookup(SmgtObject aSmgtObject, 
					   URI        objectFullPath,
					   boolean    bUseTag)
	throws DataLayerException {
		return lookup(aSmgtObject, objectFullPath.toString(), "/", bUseTag);
	}
	
	private final boolean isMultiLevelFilter(String strObjectPath){
		// Any "[", "(" or "=" sends the path to the filter parser, which requires a "[". A path
		// with "(" or "=" but no "[" is therefore rejected with a DataLayerException.
		if ((strObjectPath.indexOf("[") >= 0) || (strObjectPath.indexOf("(") >= 0) || (strObjectPath.indexOf("=") >= 0)){
			return true;
		} else {
			return false;
		}
		
	}
	/**
	 * Splits "path[filter]/path[filter]..." into PathFilterTuple entries, in order. Each segment
	 * uses only its first "[" and first "]", so brackets cannot nest. A last segment without
	 * brackets becomes a tuple with a null filter, e.g. "a[x]/b" gives ("a","x"), ("b",null).
	 */
	private final List splitMultiFilterRequest(String strObjectPath)
	      throws FilterSyntaxError
	{
        List    pathFilterList = new ArrayList();
        String  workingString = strObjectPath;
        int     nStartFilter = workingString.indexOf("[");
        int     nEndFilter   = workingString.indexOf("]");
        String  strPath = null;
        String  strFilterExpression = null;
        
        if (nStartFilter == -1){
            throw new FilterSyntaxError("Invalid filter string: " + strObjectPath
                                        + " . Missing >>[<<.");
        }
        
        do {
            if ((nStartFilter < 0) && (nEndFilter < 0)){
                //  There are no more Filters, done
                strPath = workingString;
                strFilterExpression = null;
                nEndFilter = workingString.length();
                workingString = "";
            } else {
                /*
                 * Valid filter is when nEndFilter >= nStartFilter
                 * otherwise we have two different cases
                 * (i) nStartFilter < 0 (i.e. nFilter <=> "]" != -1 .. i.e there is no starting "[" <=> nStartFilter < 0)
                 * (ii) nEndFilter < nStartFilter <=> nStartFilter to nEndFilter are not matching each other
                 */
                if ((nStartFilter == -1) || (nEndFilter < nStartFilter)) {
                    throw new FilterSyntaxError("Invalid filter string: " + strObjectPath 
                                                + ". Unmatched >>[]<<.");
                }
                strPath = workingString.substring(0, nStartFilter);
                strFilterExpression = workingString.substring(nStartFilter + 1, nEndFilter);
            }
            PathFilterTuple pathFilterEntry = 
                new PathFilterTuple(strPath, strFilterExpression);
            
            pathFilterList.add(pathFilterEntry);
            // Stops once nothing can follow "]/"; otherwise the character after "]" must be "/".
            // Example: "a[x]/b[y]" yields ("a","x"), then on the remainder "b[y]" yields ("b","y")
            // and stops because 3 + 2 >= 4.
            if (nEndFilter + 2 >= workingString.length()){
                break;
            } else if (workingString.charAt(nEndFilter + 1) != '/'){
                throw new FilterSyntaxError("Invalid filter string: " + strObjectPath 
                                            + " . Missing >>/<<.");
            } 
                
            workingString = workingString.substring(nEndFilter + 2);
            nStartFilter = workingString.indexOf("[");
            nEndFilter   = workingString.indexOf("]");
        } while (workingString.length() != 0);
        
        return pathFilterList;
	}
	/**
	 * Performs search for a Smgt Object given a Smgt Object "Path" relative to the
	 * root Smgt Object and a match string. It can be thought of as the equivalent
	 * of a file system search at a given directory level. If the user wants more
	 * control then they should get the Smgt Object root by accessing the Smgt Object
	 * partition via JNDI and then traverse it at will and perform checks using the 
	 * Generic Meta Model APIs
	 * 
	 * @param  aSmgtObject SmgtObject the root object of the search
	 * @param  objectPath String one or a combination of Smgt Objects object path used for matching
	 *                           the requests defines for now only the search at the container level 
	 *                           i.e /Manager/managedElements
	 * @param  strDelimiter The delimiter used in the path
	 * 						i.e "MyHost/agent/port[80]/name[mail]"
	 * @param  bUseTag boolean Indicates whether we should use name or tag
	 *                         for lookup
	 * @return List the list of matching SmgtObjects
	 * @exception DataLayerException Parsing error or invalid object types .. etc
	 */
	private final List lookup(SmgtObject aSmgtObject, 
						      String     objectPath, 
						      String     strDelimiter,
                              boolean    bUseTag)
	throws DataLayerException {
	    boolean isMultiLevelRequest = isMultiLevelFilter(objectPath);
	    List matchList = null;
	    if (isMultiLevelRequest){
		    List pathFilterList = null;
		    try {
	            pathFilterList = splitMultiFilterRequest(objectPath);
	            matchList = DataLayerUtilities.lookupMultiFilter(aSmgtObject, 
		                                                         pathFilterList, bUseTag);
		    } catch (FilterSyntaxError syntaxEx) {
		        // Parse errors surface as a DataLayerException with the parser's message appended.
		        throw new DataLayerException("Invalid filter string: " + objectPath + ". " 
		                + syntaxEx.getMessage());
		    }
		} else {
		    ArrayList theList = new ArrayList();
		    // split takes a regular expression, so a delimiter with regex meaning must be escaped.
		    // A leading delimiter yields an empty first segment, which is then compared against
		    // the root's name or tag.
		    String[] nameTree = objectPath.split(strDelimiter);
		    if (nameTree.length == 0) nameTree = new String[] {""};
		    int nIndex = 0;
		    String strFilter = (!bUseTag)?aSmgtObject.getName():aSmgtObject.getTag();
		    // "*" as the first segment returns the whole subtree and ignores any further segments.
		    if ("*".equals(nameTree[nIndex])) {
		    	/** Wildcard: every object of the subtree **/
		    	theList.addAll(DataLayerUtilities.lookup(aSmgtObject, Scope.DEFAULT_SUBTREE_SCOPE , null));
		    }
		    else if (".".equals(nameTree[nIndex])
			|| ((null != strFilter) &&
			    strFilter.equalsIgnoreCase(XmlJavaParsingUtilities.decodeSlash(nameTree[nIndex])))) {
		    	// The first segment must be "." or equal the root's name (its tag when bUseTag),
		    	// ignoring case after decodeSlash. A null name or tag only matches "." or "*". A
		    	// single segment returns the root itself; otherwise matching continues from
		    	// segment 1 below the root. This branch returns an empty list on no match, not
		    	// null.
		    	if (nIndex < (nameTree.length - 1)) {
		    		nIndex++;
					DataLayerUtilities.processRecursiveLookup(aSmgtObject, nameTree, nIndex, theList,bUseTag);
				} else {
					theList.add(aSmgtObject);
				}
			}
		    matchList = theList; 
		}
		
	    return matchList;
	}
	
	
	/**
	 * Creates an XML formated representation of an SmgtObject
	 * 
	 * @param   obj SmgtObject The object to externalize
	 * @param   mapping SmgtXmlMapping The mapping of classes to XML tags
	 * @return  the XML string associated with the SmgtObject
	 */
	public String getAsXml(SmgtObject obj, 
			   SmgtXmlMapping mapping) {
		// Defaults to the indented form.
		return getAsXml(obj, mapping, true);
	}

	public String getAsXml(SmgtObject obj, 
			   SmgtXmlMapping mapping,
			   XmlExternalizationStyle style) {
		return getAsXml(obj, mapping, true);
	}
	
	public String getAsXml(SmgtObject obj, 
			   			   SmgtXmlMapping mapping,
			               boolean formatString) {
		StringBuffer theLocalBuffer = new StringBuffer();
		toXml(theLocalBuffer, obj, "", mapping.getClasstoTagMapping(), formatString);
		return theLocalBuffer.toString();
	}

	/**
	 * Writes obj as one element. Embedded attributes become XML attributes; child containers and
	 * then non-embedded attributes become nested content. With formatString false the indent is
	 * dropped, but each element still ends with a newline.
	 */
	private final void toXml(final StringBuffer theLocalBuffer,
							 SmgtObject         obj,
							 String             strIdentation,
							 Properties 		clToTagMapping,
							 boolean			formatString) {
		// Indent the starting line of the object
		if (formatString)
			theLocalBuffer.append(strIdentation.toString());
		// Open the element
		theLocalBuffer.append("<");
		
		// Tag resolution order: the object's own tag, then the class-to-tag mapping keyed by class
		// name, then "container-class".
		String configurationObjectName = obj.getTag();
		if (configurationObjectName == null)
		{
			configurationObjectName = clToTagMapping.getProperty(obj.getClass().getName());
			if (configurationObjectName == null)
			{
				configurationObjectName = "container-class";
			}
		} 
		if (configurationObjectName == null)
		{
			/** Still null for some reason **/
			throw new RuntimeException("Failed to write Object since no entry exists for class " +
					obj.getClass().getName());
		}
		theLocalBuffer.append(configurationObjectName);
		
		/* Embedded attributes are written as XML attributes of the element */
		List theAttributeList = obj.getAttributes();
		int embeddedAttr = 0;
		for (int i=0; i< theAttributeList.size(); i++){
			AttributeImpl attr =(AttributeImpl) theAttributeList.get(i);
			if (attr.isEmbedded()){
			    String name = attr.getName();
			    if ((name == null) || (name.equals(""))) {
			        name = attr.getNameTag();
			    }
				// Only the first value of an embedded attribute is written, in single quotes; a
				// null first value gives an empty attribute. Example: tag "port" with embedded id
				// 80 and nothing else writes "<port id='80'/>" plus a newline.
				theLocalBuffer.append(" ").append(name).append("='");
				if (attr.getValue(0) != null)
					theLocalBuffer.append(XmlJavaParsingUtilities.xmlEncode(attr.getValue(0).toString()));
				theLocalBuffer.append("'");
				embeddedAttr++;
			}
		}
		List theContainerList = obj.getContainerClasses();
		// The element counts as empty when it has no children and every attribute was written
		// inline.
		boolean isEmpty = (theContainerList.size() == 0 && theAttributeList.size() == embeddedAttr);
		if (obj.getText() == null && isEmpty) {
			theLocalBuffer.append("/>").append("\n");
		} else {
			theLocalBuffer.append(">");
			// Text follows ">" directly, so with no children the closing tag comes right after it
			// on the same line.
			if (obj.getText() != null)            
				theLocalBuffer.append (XmlJavaParsingUtilities.xmlEncode (obj.getText()));
			if (!isEmpty) {
				theLocalBuffer.append("\n");
				// We have child leaves to produce.
				String indent = formatString? strIdentation + "  " : "";	
				
				// Child containers are written before non-embedded attributes, both one level (two
				// spaces) deeper.
				for (int i=0; i< theContainerList.size(); i++)
					toXml(theLocalBuffer, (SmgtObject)theContainerList.get(i), indent, clToTagMapping, formatString);		

				for (int i=0; i< theAttributeList.size(); i++) {
					AttributeImpl attr =(AttributeImpl) theAttributeList.get(i);
					if (!attr.isEmbedded()) {
						theLocalBuffer.append(attr.toXml(indent));
					}
				}
	
				if (formatString)
					theLocalBuffer.append(strIdentation);
			}
						
			theLocalBuffer.append("</").append(configurationObjectName).append(">").append("\n");
		}
	}
    
    /**
     * With ordered true, children are compared by position and a detail tree is built. Otherwise
     * children and attribute values are compared as unordered collections, and the method stops at
     * the first difference.
     */
    public boolean isDifferent(SmgtObject controlObj, 
                               SmgtObject testObj,
                               List      attrToIgnore, 
                               SmgtObject diffDetails,
                               boolean ordered) {
        if (ordered){
            return isDifferent(controlObj, testObj,attrToIgnore, diffDetails);
        }else {
            // Matched children are removed from testObj's container list below, so the search
            // works on testObj.clone() rather than on the argument. The attribute check then runs
            // with toClone false on that same copy.
            testObj = (SmgtObject)testObj.clone();
            if(isContainerCommonAttrDifferent(controlObj, testObj, attrToIgnore, diffDetails)){
                return true;
            } else if(isAttributesDifferent(controlObj, testObj, attrToIgnore, diffDetails,ordered,false)){
                return true;
            } else {
                List ctrlChildObjs = new ArrayList(controlObj.getContainerClasses());
                List testChildObjs = testObj.getContainerClasses();
                boolean isDiff = true;
                // The common-attribute check already confirmed equal child counts, so no control
                // children means no test children either.
                if (ctrlChildObjs.size() == 0){
                    return false;
                }
                // Walks test children backwards so remove(i) does not shift indices still to be
                // visited. Each test child must equal, unordered, a control child not yet matched;
                // the first one that matches none ends the comparison as a difference.
                for (int i = testChildObjs.size() - 1; i >= 0 ; i--){
                    SmgtObject testChildObj = (SmgtObject)testChildObjs.get(i);
                    for (int j = 0; j < ctrlChildObjs.size() ; j++){
                        isDiff = true;
                        SmgtObject ctrlChildObj = (SmgtObject)ctrlChildObjs.get(j);
                        // Each trial pairing writes its own differences into diffDetails, so it
                        // can hold entries from pairings that were not the reported mismatch.
                        if (isDifferent(ctrlChildObj, testChildObj , attrToIgnore ,diffDetails ,ordered) == false) {
                            testChildObjs.remove(i);
                            ctrlChildObjs.remove(j);
                            isDiff = false;
                            break;
                        }
                        
                    }
                    if (isDiff){
                        // Only the first unmatched test child is recorded, and only when nothing
                        // has yet added a container to diffDetails.
                        if(diffDetails.getContainerClasses().size() == 0){
                            diffDetails.addContainer(testChildObj);
                        }
                        return isDiff;
                    }
                }
                return isDiff;
            }
        }
        
    }
    
	/**
	 * Adds a "<control> versus <test>" ContainerDetails node to diffDetails and records
	 * differences under it. Children are paired by index and comparison stops at the first
	 * differing pair; attributes are compared only when all children are equal.
	 */
	public boolean isDifferent(SmgtObject controlObj, 
							   SmgtObject testObj,
							   List      attrToIgnore, 
							   SmgtObject diffDetails) {
		// Check the simple attributes vs Text
		boolean bDiffStatus = false;

		SmgtObject currentContainer = GenericFactory.eINSTANCE.createSmgtObject(controlObj.getName() + 
				" versus " +
				testObj.getName(), "ContainerDetails");
		diffDetails.addContainer(currentContainer);
		// When name, type, tag or child count differ, children and attributes are not compared at
		// all.
		if (!isContainerCommonAttrDifferent(controlObj, testObj, attrToIgnore, currentContainer)) {
			// Container 2D comparison
			List contList1 = controlObj.getContainerClasses();		
			List contList2 = testObj.getContainerClasses();		

			SmgtObject currentObj1 = null;
			SmgtObject currentObj2 = null;

			for (int i = 0 ; i < contList1.size(); i++){
				
				currentObj1 = (SmgtObject)contList1.get(i);
				// Indexing contList2 with i relies on equal child counts; a differing count would
				// have made the common-attribute check return true.
				currentObj2 = (SmgtObject)contList2.get(i);

				bDiffStatus = isContainersDifferent(currentObj1, 
													currentObj2, 
													attrToIgnore, 
													currentContainer);

				if (bDiffStatus)
					break;
			}
			if (!bDiffStatus)
				bDiffStatus = isAttributesDifferent(controlObj, testObj, attrToIgnore, currentContainer);
		} else {
			// attribute are different
			bDiffStatus = true;
		}


			if(!bDiffStatus)
			{
				currentContainer.addAttribute("DifferenceStatus","Equal");
			}
			else
			{
				currentContainer.addAttribute("DifferenceStatus","Not Equal");
			}
			

		return bDiffStatus;
	}
	
	/**
	 * Recursive counterpart of the ordered isDifferent. Each level nests its own "versus" node
	 * under its parent's, so diffDetails mirrors the path down to the first difference.
	 */
	private final boolean isContainersDifferent(SmgtObject obj1,
												SmgtObject obj2,
												List      attrToIgnore, 
												SmgtObject diffDetails){
		boolean bDiffStatus = false;
		SmgtObject currentContainer = GenericFactory.eINSTANCE.createSmgtObject(obj1.getName() 
				+ " versus "
				+ obj2.getName(), "ContainerDetails");
		diffDetails.addContainer(currentContainer);
		if (!isContainerCommonAttrDifferent(obj1, obj2, attrToIgnore, currentContainer)) {
			List contList1 = obj1.getContainerClasses();
			List contList2 = obj2.getContainerClasses();
			SmgtObject currentObj1 = null;
			SmgtObject currentObj2 = null;
			for (int i = 0 ; i < contList1.size(); i++){
				
				currentObj1 = (SmgtObject)contList1.get(i);
				currentObj2 = (SmgtObject)contList2.get(i);

				bDiffStatus = isContainersDifferent(currentObj1, currentObj2, 
					                                attrToIgnore, 
					                                currentContainer);					                              
				if (bDiffStatus)
					break;
			}
			if (!bDiffStatus)
				bDiffStatus = isAttributesDifferent(obj1, obj2, attrToIgnore, currentContainer);
		} else {
			// attribute are different
			bDiffStatus = true;
		}
		return bDiffStatus;
	}

	/**
	 * Compute the number of the attributes to be compared
	 */
	private final int computeAttributeNumber(SmgtObject obj, List attrsToIgnore) {
		int nNumberOfAttrs = 0;
		List attrs = obj.getAttributes();
		Attribute currentAttr = null;
		for (int i = 0 ;  i < attrs.size(); i++){
			currentAttr = (Attribute)attrs.get(i);
			if (!attrsToIgnore.contains(currentAttr.getName())) {
				nNumberOfAttrs++;
			}			
		}
		return nNumberOfAttrs;
	}
	
    public boolean isAttributesDifferent(SmgtObject obj1, 
                    SmgtObject obj2,
                    List      attrsToIgnore,
                    SmgtObject diffDetails) {
           return isAttributesDifferent(obj1,  
                                        obj2, 
                                        attrsToIgnore, 
                                        diffDetails, 
                                        true,
                                        true);
    }

    public boolean isAttributesDifferent(SmgtObject obj1, 
                                         SmgtObject obj2,
                                         List      attrsToIgnore,
                                         SmgtObject diffDetails,
                                         boolean   ordered) {
           return isAttributesDifferent(obj1,  
                                        obj2, 
                                        attrsToIgnore, 
                                        diffDetails, 
                                        ordered,
                                        true);
    }
    
	/**
	 * Test attributes are looked up by the control object's attribute names, so an attribute
	 * present only in obj2 shows up only through the count check. Example: control {a,b} against
	 * test {a,c} gives counts 2 and 2, and "b" is reported "Not Found". Control {a,b} against
	 * {a,b,c} gives the "has less than" entry.
	 */
	public boolean isAttributesDifferent(SmgtObject obj1, 
										 SmgtObject obj2,
										 List      attrsToIgnore,
										 SmgtObject diffDetails,
                                         boolean   ordered,
                                         boolean   toClone) {
		boolean bDiffStatus = false;
		int nControlObjAttrs = computeAttributeNumber(obj1, attrsToIgnore);
		int nTestObjAttrs    = computeAttributeNumber(obj2, attrsToIgnore);
		// A count mismatch marks the objects different, but the loop still runs so individual
		// attributes get reported.
		if (nControlObjAttrs != nTestObjAttrs) {
			bDiffStatus = true;
			if (nControlObjAttrs > nTestObjAttrs) { 
				diffDetails.addAttribute("Attribute Size",
						"Not Equal - Control object:" + obj1.getName() + 
	                    " has more than Test object:" + obj2.getName());
			} else {
				diffDetails.addAttribute("Attribute Size",
                        "Not Equal - Control object:" + obj1.getName() + 
                        " has less than Test object:" + obj2.getName());			
		   }
		}

        // The unordered branch removes matched values from obj2's value lists, hence the clone.
        // Callers passing false must hand in an object they can afford to have modified.
        if (toClone) {
            obj2 = (SmgtObject)obj2.clone();           
        }
        
		List attrList1 = obj1.getAttributes();
		Attribute currentAttr1 = null;
		Attribute currentAttr2 = null;
		
		for (int i = 0 ; i < attrList1.size(); i++){
			// Attributes of the test object are looked up by the names of the control object's attributes
			currentAttr1 =(Attribute) attrList1.get(i);
			if (!attrsToIgnore.contains(currentAttr1.getName())) {
				currentAttr2 = obj2.getAttribute(currentAttr1.getName());
				if (currentAttr2 != null) {
		                /** If the Size of both attributes is differnts they are differents **/
		                if (currentAttr1.getValues().size() != currentAttr2.getValues().size()) {
		                    bDiffStatus = true;
		                    diffDetails.addAttribute("Attribute:" +  currentAttr1.getName(), 
		                                "Size Not Equal");
		                } else if (!ordered){
                            /*
                             * If we are in unordered mode loop on the first list
                             * and when you find a match remove the matching attribute
                             * from the second
                             */
                            List values1 = currentAttr1.getValues();
                            List values2 = currentAttr2.getValues();
                            Object value1 = null, value2 = null;
                            // Each control value removes one equal test value, so duplicates
                            // count. Sizes are already equal, so any leftover means a mismatch:
                            // [1,1,2] against [1,2,2] leaves one 2, while [1,2,2] against [2,1,2]
                            // leaves nothing.
                            for (int j = 0;  j < values1.size(); j++){
                                value1 = values1.get(j);
                                for (int k = values2.size() - 1; k >= 0; k--){
                                    value2 = values2.get(k);
                                    if (value1.equals(value2)){
                                        values2.remove(k);
                                        break;
                                    }
                                }
                            }
                            
                            boolean valuesRemain = false;
                            if (values2.size() != 0){
                                valuesRemain = true;
                            }
                                
                            if (valuesRemain) {
                                bDiffStatus = true;
                                diffDetails.addAttribute("Attribute:" +  currentAttr1.getName(), 
                                                         "Values Not Equal");
                            }

                        } else {
                            // Ordered mode relies on List.equals, which compares element by
                            // element in order.
                            if (!currentAttr1.getValues().equals(currentAttr2.getValues())) {
                                bDiffStatus = true;
                                diffDetails.addAttribute("Attribute:" +  currentAttr1.getName(), 
                                                         "Values Not Equal");
                            }    
                        }
    
				} else {
					bDiffStatus = true;
					diffDetails.addAttribute("Attribute:" +  currentAttr1.getName(), 
							"Not Found");
				}
                
                // Unordered mode stops at the first differing attribute; ordered mode keeps
                // collecting entries for every attribute.
                if (!ordered && bDiffStatus){
                    return bDiffStatus;
                }
			}
		} 
		return bDiffStatus;		
	}

	/**
	 * Name, Type and Tag are compared null-safely, and each check is skipped when "Name", "Type"
	 * or "Tag" is in attrToIgnore. The child count has no ignore key and is always compared. All
	 * checks run, so every mismatch is recorded. Positional child comparisons rely on this size
	 * check.
	 */
	public boolean isContainerCommonAttrDifferent(SmgtObject obj1, 
												  SmgtObject obj2, 
	                                              List attrToIgnore, 
	                                              SmgtObject diffDetails) {
		boolean bDiffStatus = false;
		if (((obj1.getName() == null) ? (obj2.getName() != null) : !obj1.getName().equals(obj2.getName())) &&
				!attrToIgnore.contains("Name")) {
			bDiffStatus = true;
			diffDetails.addAttribute("Name", "Not Equal");
		} 
		if (((obj1.getType() == null) ? (obj2.getType() != null) : !obj1.getType().equals(obj2.getType())) && 
 				!attrToIgnore.contains("Type")) {
			bDiffStatus = true;
			diffDetails.addAttribute("Type", "Not Equal");
		} 
		if (((obj1.getTag()  == null) ? (obj2.getTag()  != null) : !obj1.getTag().equals(obj2.getTag())) && 
				!attrToIgnore.contains("Tag") ) {
			bDiffStatus = true;
			diffDetails.addAttribute("Tag", "Not Equal");
		}
		if (obj1.getContainerClasses().size() != obj2.getContainerClasses().size()) {
			bDiffStatus = true;
			diffDetails.addAttribute("Containers", "Size Not Equal");
		}
		return bDiffStatus;
	}
	
	/**
	 * This service allows the retrieval of an object
	 *
	 * @param theSmgtObject SmgtObject the root object of the search
	 * @param theScope Scope indicates the scope of the search (e.g. single object or all decendents
	 *                       in a tree structure)
	 * @param theFilter DataLayerFilter Indicates the attribute of the dervied object that will be compared
	 *		                            to the value specified within the DataLayerFilter
	 * @return List the list of SmgtObject
	 */
	public List lookup(SmgtObject theSmgtObject,
			           Scope theScope, DataLayerFilter theFilter)
	throws DataLayerException {
		return DataLayerUtilities.lookup(theSmgtObject, theScope, theFilter);
	}

	/**
	 * Returns the name of this service.
	 * @return 	java.lang.String
	 */
	public String getServiceName() {
		return "DataManipulationService";
	}

	/* Java main The first argument is an xml file 
	 * The second argument is a complete path to an object to be searched for
	 * The output is a complete list of objects that match the filter applied
	 */
	public static void main(String []args){
		// args[0] is the XML file and args[1] the lookup path, matched by tag. The whole tree is
		// printed before the matches, and any failure is only printed.
		DataManipulationServiceImpl me =
			(DataManipulationServiceImpl)DataManipulationServiceImpl.getInstance();
		File xmlFile = new File(args[0]);
		try {
			XmlToSmgtObject myObject = new XmlToSmgtObject(xmlFile);
			SmgtObject obj = myObject.getRootSgmtObject();
			System.out.println(obj.toXml());
			SmgtObject currentObj = null;
			List matchList = me.lookup(obj, args[1], true);
			for (int i=0; i< matchList.size(); i++) {
				currentObj = (SmgtObject)matchList.get(i);
				System.out.println("**** Matching Object lookup ****");
				System.out.println(currentObj.toXml());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private DataManipulationServiceImpl() {}
}
