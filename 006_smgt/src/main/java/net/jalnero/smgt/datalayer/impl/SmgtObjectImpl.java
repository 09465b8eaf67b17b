package net.jalnero.smgt.datalayer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;

public class SmgtObjectImpl extends BaseSmgtObject {
	protected List theContainerList ;
	protected List theAttributeList; 
	
	/**
	 * {@inheritDoc}
	 */
	public List getAttributes(){
		return theAttributeList;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAttributes(List value){
		// The list is kept as given, not copied, so the caller shares it.
		theAttributeList = value;
	}

	
	
	protected void addToAttributeCollection(Attribute aNewEntry){
		theAttributeList.add(aNewEntry);
	}
	
	protected void addToContainerCollection(SmgtObject aNewEntry){
		theContainerList.add(aNewEntry);
	}
	
	protected Collection getAttributesCollection(){
		return theAttributeList;
	}
	protected Collection getContainersCollection(){
		return theContainerList;
	}

	

	
	/**
	 * {@inheritDoc}
	 */
	public List getAttributeList() {
		return theAttributeList;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List getContainerClasses() {
		return theContainerList;
	}
 
	/**
	 * {@inheritDoc}
	 */
	public void setContainerClasses(List values) {
		// The given list is copied, so later changes to it do not reach this object.
		theContainerList = new ArrayList(values);
	}
 
	/**
	 * Compares two SmgtObject objects and considers the values of 
	 * all child containers, attribute names, attribute values, all matching in order can lead
	 * to a true result. 
	 * 
	 * @param obj	The object 
	 * @param shallow	true to skip the comparison of child containers
	 * @return true/false, true indicates that the two objects compared are equal and false
	 * indicates that the objects are not equal
	 */
	@Override
	public boolean equalsDeepOrShallow(Object obj, boolean shallow) {

		if (this == obj){
			return true;
		}else if (obj == null || (!(obj instanceof SmgtObject))){
			return false;
		}
		
		SmgtObject ob = (SmgtObject) obj;
		
		// Type, name and tag match when both are null or when equal.
		if (getType() == null ? ob.getType() != null : !getType().equals(ob.getType())) {
            return false;
        }
		
		if (getName() == null ? ob.getName() != null : !getName().equals(ob.getName())) {
            return false;
        }

		if (getTag() == null ? ob.getTag() != null : !getTag().equals(ob.getTag())) {
            return false;
        }


		// Attributes are compared one by one by position, so equal sets in a different order count
		// as unequal.
		if (theAttributeList.size() != ob.getAttributes().size()){
			return false;
		}
		
		for (int i=0;i< theAttributeList.size(); i++){
			AttributeImpl localAttribute = (AttributeImpl) theAttributeList.get(i);
			AttributeImpl comparedAttribute = (AttributeImpl) ob.getAttributes().get(i);
			if (! localAttribute.equals(comparedAttribute)){
				return false ;
			}
		}

		// A shallow comparison stops here and ignores child containers.
		if(shallow)
			return(true);

		if (theContainerList.size() != ob.getContainerClasses().size()){
			return (false) ;
		}
		
		// compare the children in order

		for (int i=0;i< theContainerList.size(); i++){
			// Children are compared in order and must all be SmgtObjectImpl instances.
			SmgtObjectImpl localChildContainer = (SmgtObjectImpl) theContainerList.get(i);
			SmgtObjectImpl comparedChildContainer = (SmgtObjectImpl) ob.getContainerClasses().get(i);
			if (localChildContainer.equals(comparedChildContainer) != true){
				return false ;
			}
		}

		return true;
	}

	public Object sclone() { // "shallow" cloning
		// The copy from super.clone is returned unchanged, with no new lists made here.
		return super.clone();
	}

	@Override	
	/**
	 * Makes a complete deep clone of this object.
	 */
	public Object clone() {
		SmgtObjectImpl newObj = (SmgtObjectImpl)super.clone();
		// Replaces the list that super.clone left in the copy, so the copy does not share this
		// object's container list.
		newObj.theContainerList = new ArrayList(theContainerList.size());
		for (Iterator it = theContainerList.iterator(); it.hasNext();) {
			SmgtObject curChild = (SmgtObject) it.next();
			// Each child is cloned in turn, so the copy goes down the whole tree.
			newObj.addContainer((SmgtObject)curChild.clone());
		}
		// Attributes are cloned one by one into a fresh list, so changing the copy's attributes
		// leaves this object unchanged.
		newObj.theAttributeList = new ArrayList(theAttributeList.size());
		for (Iterator it = theAttributeList.iterator(); it.hasNext();) {
			newObj.theAttributeList.add(((Attribute)it.next()).clone());
		}
		return newObj;
	}

	/**
	 * Initialize the object's properties.
	 */
	private void initDefaults() {
		theContainerList =  null ;
		theAttributeList =  null;
	}

	
	public SmgtObjectImpl() {
		initDefaults();
		 // Both lists start empty rather than null, so the add and size calls work on a new
		 // object.
		 theContainerList = new ArrayList();
		 theAttributeList = new ArrayList();
	}

	
	public SmgtObjectImpl(String strName,String theObjectType) {
		initDefaults();
		 theContainerList = new ArrayList();
		 theAttributeList = new ArrayList();
		 setNameType(strName, theObjectType);
	}
}
