package net.jalnero.smgt.metadata.impl;

import java.util.List;

import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.metadata.MetaConstraint;
import net.jalnero.smgt.metadata.MetaDataException;

/**
 * This a MetaConstraint implementation of type 
 * SmgtObject that contain a set of attributes 
 * defining constraints to be applied to any SmgtObject.
 * 
 *
 */

public class BasicSmgtObjectMetaConstraintImpl extends SmgtObjectImpl 
	implements MetaConstraint {

	/**
	 * Holds the constraint attributes. It is null until a setConstraints overload runs, and most
	 * methods below dereference it without a check.
	 */
	private SmgtObject refToSmgtObject;
    /**
     * get Version
     */
	public String getVersion() {
		return "1.0";
	}
    /**
     * get Description
     */
	public String getDescription() {
		return "";
	}

	 /**
	  * True when no top-level attribute has a value. An object with no attributes at all also
	  * counts as not defined.
	  */
	 private final boolean isXmlConstraintNotDefined() {
		 List containersList = refToSmgtObject.getContainerClasses();
		 SmgtObject currentContainer = null;
		 Attribute currentAttribute = null;
		 List attrList = null;
		 List theValues = null;

		 currentContainer = refToSmgtObject;
		 attrList = currentContainer.getAttributes();

		 for(int j=0; j<attrList.size(); j++ ) {
			 currentAttribute = (Attribute)attrList.get(j);
			 theValues = currentAttribute.getValues();
			 if( theValues != null && theValues.size() > 0 )
				 return false;
		 }

		 return true;
	 }

	 /**
	  * Casts to this class, so any other SmgtObject throws ClassCastException. That object's own
	  * constraints must also be set.
	  */
	 private final boolean isUserConstraintEmpty(SmgtObject userContext) {
		 // "Constraints" object does not have containers
		 List attrList = ((BasicSmgtObjectMetaConstraintImpl)userContext).getConstraints().getAttributes();
		 Attribute currentAttribute = null;
		 List theValues = null;

		 for(int j=0; j<attrList.size(); j++ ) {
			 currentAttribute = (Attribute)attrList.get(j);
			 theValues = currentAttribute.getValues();
			 if( theValues != null && theValues.size() > 0 )
				 return false;
		 }

		 return true;
	 }

	 private final boolean evaluateConstraint(BasicSmgtObjectMetaConstraintImpl theContext) {

		 SmgtObject userContext = theContext.getConstraints(); 
		 SmgtObject currentContainer = null;
		 List attrList = null;
		 Attribute currentAttribute = null;

		 attrList = userContext.getAttributes();
		 Attribute xmlDefinedAttr = null;
		 List xmlValues = null;
		 List userValues = null;
		 // Each user attribute name is looked up in the stored constraints; a name absent there, or
		 // one whose values are null, counts as having no stored values. The check fails only when both
		 // sides have values and the user's values are not all stored ones. Example: stored [a, b]
		 // passes user [a] and user [], but fails user [a, c].
		 for(int i=0; i<attrList.size(); i++) {
			 currentAttribute = (Attribute)attrList.get(i);
			 xmlDefinedAttr = refToSmgtObject.getAttribute(currentAttribute.getName());
			 xmlValues = (xmlDefinedAttr == null) ? null : xmlDefinedAttr.getValues();
			 userValues = currentAttribute.getValues();
			 if( xmlValues != null && xmlValues.size() > 0 &&
					 userValues != null && userValues.size() > 0 &&
					 !xmlValues.containsAll(userValues))
				 return false;

		}
		return true;
	}

	/**
	 * Evaluate application constraints
	 *
	 * @return boolean
	 */
	public boolean evaluate(MetaConstraint theContext) {

		// Any other MetaConstraint type always evaluates to false.
		if( theContext instanceof BasicSmgtObjectMetaConstraintImpl) {
			BasicSmgtObjectMetaConstraintImpl source = (BasicSmgtObjectMetaConstraintImpl)theContext;

			// If nothing is stored, only empty user input passes. Otherwise empty user input
			// passes, and non-empty input must pass every attribute check.
			if( isXmlConstraintNotDefined() ) {
				return isUserConstraintEmpty(source);
			}
			else {
				if( isUserConstraintEmpty(source) ) {
					return true;
				} 

				return evaluateConstraint(source);
			}
		}

		return false;
	}

	/**
	 * Return string representation of Constraint
	 */

	public String toString() {
		// Constraints must be set first; the result is their XML form.
		StringBuffer buf = new StringBuffer();

		buf.append(this.refToSmgtObject.toXml());

		return buf.toString();
	}

	/**
	 * Kept by reference, so later changes to the caller's object change how this constraint
	 * evaluates.
	 */
	public void setConstraints(SmgtObject theConstraintObj) {
		refToSmgtObject = theConstraintObj;
	}


	public SmgtObject getConstraints() {
		return refToSmgtObject;
	}

	/**
	 * Replaces any earlier constraints, then copies the attributes of every list element, each of
	 * which must be an SmgtObject. An empty list leaves no attributes, which evaluate treats as
	 * not defined.
	 */
	public void setConstraints(List theConstraintList) throws MetaDataException {

		this.refToSmgtObject = new SmgtObjectImpl();
		SmgtObject currentContainer = null;
		List attrList = null;
		Attribute currentAttribute = null;

		for(int i=0; i<theConstraintList.size(); i++) {
			currentContainer = (SmgtObject)theConstraintList.get(i);
			attrList = currentContainer.getAttributes();

			for(int j=0; j<attrList.size(); j++ )
				this.refToSmgtObject.addAttribute(
						(Attribute)attrList.get(j));
		}
	}
	private final void this_() {
		this.refToSmgtObject = null;
	}

	public BasicSmgtObjectMetaConstraintImpl() {
		super();
		this_();
	}
}
