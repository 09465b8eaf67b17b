package net.jalnero.smgt.metadata.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.datalayer.impl.DataLayerImpl;
import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.metadata.MetaConstraint;
import net.jalnero.smgt.metadata.MetaData;
import net.jalnero.smgt.metadata.MetaDataException;
import net.jalnero.smgt.metadata.MetaDataObject;

/**
 * Attributes and child containers come from the superclass, and every lookup below is a linear
 * scan of those lists. Some scans match names ignoring case and some match exactly, so the same
 * name can hit in one method and miss in another.
 */
public class MetaDataObjectImpl extends SmgtObjectImpl implements MetaDataObject {

    private String strDescription;
    private MetaConstraint theConstraint;
    private String strVersion;
    private String strModuleName;
    private SmgtObjectImpl internalDataPlaceHolder;
    /**
     * Holds the inherited attributes, nested below the calculated data
     * placeholder of this object.
     */
    private SmgtObjectImpl theExtendAttributes;


    /**
     * @return The Version of this MetaData Object.
     */
    public String getVersion() {
        return "1.0";
    }

    /**
     * @return The description provided with this MetaData object.
     */
    public String getDescription() {
        return strDescription;
    }

    /**
     * Sets the description to the metadata object.
     *
     * @param strDescription The value of the description.
     */
    public void setDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    /**
     * @return The Module name for object associated with this object
     */
    public String getModuleName() {
        return strModuleName;
    }

    /**
     * Sets the module name for this object
     *
     * @param strModuleName The name of module this object associates with
     */
    public void setModuleName(String strModuleName) {
        this.strModuleName = strModuleName;
    }

    /**
     * @return The names of all attributes of this object
     */
    public List getSupportedAttributesNames() {
        // One name per attribute, in list order, so an attribute present twice in the list is
        // named twice here.
        ArrayList theListOfAttributesNames = new ArrayList();
        List theList = getAttributeList();
        AttributeImpl theCurrentAttr = null;
        for (int i = 0; i < theList.size(); i++) {
            theCurrentAttr = (AttributeImpl) theList.get(i);
            theListOfAttributesNames.add(theCurrentAttr.getName());
        }

        return theListOfAttributesNames;
    }

    /**
     * Sets the values of the "allowedAttributes" attribute of this object,
     * adding the attribute if it does not exist yet.
     *
     * @param theAttributesNames The list of attributes names to be set.
     */
    public void setAllowedAttributes(List theAttributesNames) {


        // Replaces the existing values rather than appending, so the list passed in becomes the
        // whole allowed set.
        AttributeImpl theAttr = (AttributeImpl) getAttribute("allowedAttributes");
        if (theAttr == null)
            addAttribute("allowedAttributes", theAttributesNames);
        else
            theAttr.setValues(theAttributesNames);

    }

    /**
     * @return The list of Allowed object containers that object associated with
     *         this metadata object can contain
     */
    public List getAllowedContainerNames() {
        return getAttributeValues("allowedContainer");
    }

    /**
     * @return The list of allowed attributes associated with this object
     */
    public List getAllowedAttributesNames() {
        return getAttributeValues("allowedAttributes");
    }

    /**
     * @param strAttributeName to search
     * @return The list of values for given attribute name if they have been
     *         defined in metadata definition file, else empty list
     */
    public List getAttributeValues(String strAttributeName) {
        return getAttributeValues("", strAttributeName);
    }

    /**
     * @param strContainerName The name of container in metadata definition file.
     * @param strAttributeName The name of attribute in metadata definition file.
     * @return The list of values for given attribute name in the given container,
     *         if they have been defined, else empty list.
     */
    public List getAttributeValues(String strContainerName, String strAttributeName) {
        ArrayList theListOfAttributesNames = new ArrayList();
        SmgtObject theContainer = null;
        SmgtObject tmpContainer = null;
        // A null or empty container name skips the search and uses this object's own attributes.
        // If no container name matches, the result is an empty list.
        if (strContainerName != null && strContainerName.length() != 0) {
            List theListOfCont = getContainerClasses();
            for (int i = 0; i < theListOfCont.size(); i++) {
                tmpContainer = (SmgtObject) theListOfCont.get(i);
                // Container names match ignoring case, and the first match wins.
                if (tmpContainer.getName().equalsIgnoreCase(strContainerName)) {
                    theContainer = tmpContainer;
                    break;
                }//if
            }//for
            if (theContainer == null)
                return theListOfAttributesNames;
        }//if
        List theList = null;
        if (theContainer == null) {
            theList = getAttributeList();
        } else {
            theList = theContainer.getAttributes();
        }//else
        AttributeImpl theCurrentAttr = null;
        for (int i = 0; i < theList.size(); i++) {
            theCurrentAttr = (AttributeImpl) theList.get(i);
            // Only the first attribute whose name matches, ignoring case, contributes values;
            // later attributes with the same name are ignored. The result is always a new list,
            // empty when nothing matches, never null.
            if (theCurrentAttr.getName().equalsIgnoreCase(strAttributeName)) {
                theListOfAttributesNames.addAll(theCurrentAttr.getValues());
                // exit from for loop once attribute found
                break;
            }//if
        }//for


        return theListOfAttributesNames;
    }

    /**
     * @return The containers of data related to this object, i.e. the
     *         containers of the data definition containers whose type
     *         contains "_Data".
     */
    public List getDataContainer() {
        ArrayList theListOfInformationContainer = new ArrayList();
        List allDataDefCont = getDataDefinitionContainer();
        //traverse each data definition container looking for _Data container
        SmgtObject aObject = null;
        // Collects grandchildren: the matching containers sit one level below each dataDefinition
        // container, not directly under this object.
        for (int k = 0; k < allDataDefCont.size(); k++) {
            aObject = (SmgtObject) allDataDefCont.get(k);
            List theList = aObject.getContainerClasses();
            SmgtObject theCurrentContainer = null;
            for (int i = 0; i < theList.size(); i++) {
                theCurrentContainer = (SmgtObject) theList.get(i);

                // A substring test on the type, so a type such as PolicyEditor_Data or
                // PolicyObjectModel_Data qualifies.
                if (theCurrentContainer.getType().indexOf("_Data") != -1) {
                    theListOfInformationContainer.add(theCurrentContainer);
                }
            }//for
        }

        return theListOfInformationContainer;
    }

    /**
     * @return The Constraint containers associated with this object.
     */
    public List getConstraintsContainer() {
        ArrayList theListOfConstraintsContainer = new ArrayList();
        List theList = getContainerClasses();
        SmgtObject theCurrentContainer = null;
        for (int i = 0; i < theList.size(); i++) {
            theCurrentContainer = (SmgtObject) theList.get(i);
            // Unlike getDataContainer, this looks only at the direct child containers of this
            // object, again by substring of the type.
            if (theCurrentContainer.getType().indexOf("_Constraint") != -1) {
                theListOfConstraintsContainer.add(theCurrentContainer);
            }
        }

        return theListOfConstraintsContainer;
    }

    /**
     * @param inheritedAttrMap the attributes to be added
     */
    public void addInheritedAttributes(HashMap inheritedAttrMap) {
        ArrayList theList = new ArrayList(inheritedAttrMap.values());
        // The map keys are dropped; all the values are stored together under the single attribute
        // name "All". This relies on the constructor having built theExtendAttributes, since it is
        // not checked for null here.
        theExtendAttributes.addAttribute("All", theList);
    }

    /**
     * @return The list of containers whose tag is "dataDefinition"
     */
    public List getDataDefinitionContainer() {
        ArrayList listOfDataDefinitionContainer = new ArrayList();

        List theList = getContainerClasses();
        SmgtObject theCurrentContainer = null;
        for (int i = 0; i < theList.size(); i++) {
            theCurrentContainer = (SmgtObject) theList.get(i);
            // The tag comparison is exact and case-sensitive, unlike the name lookups in
            // getAttributeValues.
            if (theCurrentContainer.getTag().equals("dataDefinition")) {
                listOfDataDefinitionContainer.add(theCurrentContainer);
            }
        }

        return listOfDataDefinitionContainer;
    }

    /**
     * @param navCriteria - object search criteria
     * @return The list of MetaDataObject
     * @throws MetaDataException if the method fails to find the requested
     *                           MetaData Object
     */
    public List getMetaObject(String navCriteria)
            throws MetaDataException {
        // Validation runs before the data-layer service is looked up, so blank criteria fail
        // without touching the service.
        String[] myTokens = validateArgument(navCriteria);
        return navigateTo(myTokens);
    }

    /**
     * @param myTokens - token of strings
     * @return The list of MetaData associates with 'myTokens'
     * @throws MetaDataException if the method fails to find the requested
     *                           MetaData Object
     */
    private final List navigateTo(String[] myTokens)
            throws MetaDataException {

        ArrayList theReturnedObjects = new ArrayList();
        try {

            //get a reference to the smgt metadata data-layer service
            MetaData myMetaDataService = (MetaData)
                    DataLayerImpl.getInstance().getService("MetaDataService");

            //Get the name of this object
            String strObjectName = this.getName();

            //Navigate: get the candidate objects and then filter them
            List theMetaObjects = null;
            List theBaseObjects = null;
            MetaDataObject aMetaObject = null;
            // Only the first token is used, compared ignoring case. Any other first token yields
            // an empty list rather than an exception.
            if (myTokens[0].toLowerCase().equals("base")) {

                //get the base objects
                theMetaObjects = myMetaDataService.getMetaObjects(this.getModuleName(), strObjectName);

                // When several objects share this name, only the first one's extends values are
                // read.
                if (theMetaObjects.size() > 0) {
                    //get the first object
                    aMetaObject = (MetaDataObject) theMetaObjects.get(0);

                    //get the values of the predefined "extends" attribute
                    List theList = aMetaObject.getAttributeValues("extends");

                    //for each one of the values, traverse the list of names encoded in the "extend" list and retrieve
                    for (int i = 0; i < theList.size(); i++) {
                        // a valid token should be non -empty string
                        if (((String) theList.get(i)).trim().length() != 0) {// find parents
                            // Parents are looked up within this object's module only. A parent
                            // name with no match is skipped, and for several matches only the
                            // first is returned.
                            theBaseObjects = myMetaDataService.getMetaObjects(this.getModuleName(), (String) theList.get(i));
                            if (theBaseObjects.size() > 0)
                                theReturnedObjects.add(theBaseObjects.get(0));
                        }//if not empty string
                    }//traverse extends list

                    return theReturnedObjects;
                } else
                    return theReturnedObjects;


            } //base objects
            else if (myTokens[0].toLowerCase().equals("derived")) {

                //get the derived objects by all derived objects and then check each one of them
                //for this name in the extends attribute

                //get the entire MetaDataObjects Map
                Collection myObjects = myMetaDataService.getMetaObjects(this.getModuleName());
                //get a list of objects and add the ones (if any) who have a reference to this object
                Iterator it = myObjects.iterator();
                ArrayList theObjectList = null;
                while (it.hasNext()) {
                    // Each element of the module collection is itself a list of objects; only its
                    // first entry is checked.
                    theObjectList = (ArrayList) it.next();
                    if (theObjectList.size() > 0) {
                        aMetaObject = (MetaDataObject) theObjectList.get(0);
                        //get the list of values in the extend attribute
                        List theList = aMetaObject.getAttributeValues("extends");
                        // The extends values are compared with exact, case-sensitive equals
                        // against this object's name, unlike the case-insensitive lookup of the
                        // attribute itself.
                        if (theList != null && theList.contains(strObjectName))
                            theReturnedObjects.add(aMetaObject);
                    }

                }

                return theReturnedObjects;


            } // derived objects
            else
                return theReturnedObjects;

        }//try
        catch (Exception ex) {
            // Any failure, including a failed cast or service lookup, surfaces as
            // MetaDataException carrying only the message text.
            throw new MetaDataException(ex.getMessage());
        }//catch   
    }

    //Simple argument validation
    private final String[] validateArgument(String strNavCriteria)
            throws MetaDataException {
        // The criteria is split on dots: "base.Rule" gives ["base", "Rule"].
        if (strNavCriteria == null || strNavCriteria.trim().equals(""))
            throw new MetaDataException("Invalid Argument");
        else
            return strNavCriteria.split("\\.");
    }

    /**
     * @param strDataContainerName The container that holds the smg object container.
     *                             (it might be just one)
     * @param strUserContainerName The user container name
     * @param strUserContainerType The user container type
     * @param strAttributeName     The attributes name
     * @return This method return the list of values for requested attribute name
     *         if a matching user container exists, else null.
     */
    public List getFromDataDefinitionContainer(
            String strDataContainerName,
            String strUserContainerName,
            String strUserContainerType,
            String strAttributeName) {

        List aSmgtObjectList = getDataDefinitionContainer();
        SmgtObject theCurrentContainer = null;

        boolean bFound = false;
        for (int i = 0; i < aSmgtObjectList.size(); i++) {
            theCurrentContainer = (SmgtObject) aSmgtObjectList.get(i);
            // Exact, case-sensitive name match. After the break, theCurrentContainer still refers
            // to the matching container, which the next step relies on.
            if (theCurrentContainer.getName().equals(strDataContainerName)) {
                bFound = true;
                break;
            }

        }

        //If requested data container definition name does not exists, return "null"
        if (!bFound) return null;

        // get list of containers
        List contList = theCurrentContainer.getContainerClasses();
        // Both name and type must match exactly. Unlike getAttributeValues, a miss here returns
        // null rather than an empty list.
        for (int i = 0; i < contList.size(); i++) {
            theCurrentContainer = (SmgtObject) contList.get(i);
            // if requested user container and type matches, get parameter name and return the value.
            if (theCurrentContainer.getName().equals(strUserContainerName) &&
                    theCurrentContainer.getType().equals(strUserContainerType))
                return theCurrentContainer.getAttributeValues(strAttributeName);
        }

        return null;
    }

    /**
     * initialize instance variables
     */
    private final void initFields() {
        // Description and module name default to empty strings rather than null.
        strDescription = "";
        theConstraint = null;
        strVersion = "1.0";
        strModuleName = "";
        internalDataPlaceHolder = null;
        theExtendAttributes = null;

    }

    /**
     * The class constructor
     */
    public MetaDataObjectImpl() {
        //Init the fields
        initFields();
        // build calculatedData -> Inherited_Info -> Inherited_Attributes_Info
        internalDataPlaceHolder = new
                SmgtObjectImpl("calculatedData",
                "UnTyped");
        // The chain calculatedData -> Inherited_Info -> Inherited_Attributes_Info must be built
        // after initFields, which nulls these fields. addInheritedAttributes writes into the
        // innermost object without a null check.
        SmgtObjectImpl theExtendContainer = new SmgtObjectImpl("Inherited_Info",
                "UnTyped");
        internalDataPlaceHolder.addContainer(theExtendContainer);
        theExtendAttributes = new SmgtObjectImpl("Inherited_Attributes_Info",
                "UnTyped");
        theExtendContainer.addContainer(theExtendAttributes);
    }
}
