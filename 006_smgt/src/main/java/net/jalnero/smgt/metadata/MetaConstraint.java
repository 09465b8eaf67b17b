package net.jalnero.smgt.metadata;

import java.util.List;

import net.jalnero.smgt.eom.generic.SmgtObject;

/**
 * This is MetaConstraint common interface. Each MetaConstraint can be defined based
 * on the MetaConstraint type that in turn depends on specific MetaDataObject. In
 * example the BasicSmgtObjectMetaConstraint extends SmgtObject and 
 * contains set of attributes defining actual constrains to be applied on
 * any object that extends SmgtObject.
 */
public interface MetaConstraint {
	/**
	 * Sets application constraints from MetaParams that extends SmgtObject
	 */	
	public void setConstraints(List aMetaParamsList) throws MetaDataException;
	/**
	 * Takes the constraints as one SmgtObject rather than a List.
	 * BasicSmgtObjectMetaConstraintImpl keeps that object by reference and declares no exception
	 * here.
	 */
	public void setConstraints(SmgtObject aMetaParamsList) throws MetaDataException;

	/**
	 * Evaluation of two instances of MetaConstraint, one represents
	 * a system data and the other represents an user data.
	 */	
	public boolean evaluate(MetaConstraint theArgument);
	
}
