/*
 * Models a tagged object whose attributes and contained objects sit in hash sets, so order is
 * ignored and equal elements collapse into one. diff compares this object with another through a
 * fixed series of checks: identity, class, type, attribute count, attribute contents, container
 * count, and then, unless shallow, container contents. For each comparison it adds a node to a
 * caller-supplied report tree and hangs a "mod"/"two" child under it recording equal, itype and
 * diff. compareSetsOfSObjects describes how two sets differ, and for a single differing container
 * pair it recurses back into diff. isEqual reads the verdict back out of such a node, and
 * equalsDeepOrShallow runs similar checks as a plain boolean test, with a tag check added.
 */
package net.jalnero.smgt.datalayer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.common.xmljndi.AttributeImpl;
import net.jalnero.smgt.eom.generic.Attribute;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;

public class SmgtObjectUnsortedImpl extends BaseSmgtObject {

	protected Set theContainerSet;
	protected Set theAttributeSet;

	protected void addToAttributeCollection(Attribute aNewEntry) {
		theAttributeSet.add(aNewEntry);
	}

	protected void addToContainerCollection(SmgtObject aNewEntry) {
		// HashSet.add returns false when an equal element is already present; the set is left
		// unchanged and only a message is printed.
		if (!theContainerSet.add(aNewEntry)) {
			System.out.println("Duplicate entry");
		}
	}

	protected Collection getAttributesCollection() {
		return theAttributeSet;
	}

	protected Collection getContainersCollection() {
		return theContainerSet;
	}


	/**
	 * Copies into a new list, so changes to the list do not reach the set; the order follows
	 * HashSet iteration and is not stable.
	 */
	public List getAttributes() {
	    return new ArrayList(theAttributeSet);
	}

	public void setAttributes(List value) {
		// Replaces the whole set, so duplicate entries in the list collapse into one.
		theAttributeSet = new HashSet(value);
	}

	public List getAttributeList() {
		return getAttributes();
	}

	public List getContainerClasses() {
		return new ArrayList(theContainerSet);
	}

	public void setContainerClasses(List values) {
		theContainerSet = new HashSet(values);
	}

	/**
	 * Follows the chain of "mod"/"two" children until a node carries an "equal" attribute. A node
	 * with neither that attribute nor such a child counts as equal, which is the case when
	 * compareSetsOfSObjects added nothing.
	 */
	public static boolean isEqual(SmgtObject obj) {

		Attribute attr = obj.getAttribute("equal");
		List l = obj.getContainerClasses("mod","two");
		// Only the first matching child is followed; any later "mod"/"two" children of the same
		// node are ignored.
		SmgtObject cont = l.size()>=1?(SmgtObject)l.get(0):null;

		if (attr == null && cont == null)
			return true;
		if (attr != null) {
			boolean equal= false;
			// Only the first value is read, and only "1" means equal, so "0" or any other value
			// gives false.
			if("1".equals(attr.getValues().get(0))) {
				equal=true;
			}
			return equal;

		} else
			return isEqual(cont);
	}

	/**
	 * Returns whether this object and obj match. As a side effect it records in diffUpdate why
	 * they match or differ, and it stops at the first check that fails.
	 */
	public boolean diff(SmgtObject diffUpdate, Object obj, boolean shallow) {


		// Create empty result
		SmgtObject resultOnNode = GenericFactory.eINSTANCE
				.createSmgtObject();

		SmgtObject result = null;

		// Put a name on
		resultOnNode.setName(getName());
		resultOnNode.setType(getType());

		// The node is attached before any check, so every return path, early ones included, leaves
		// an entry in diffUpdate.
		diffUpdate.addContainer(resultOnNode);

		if (this == obj) {

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "1");
			result.addAttribute("itype", "ref");
			result.addAttribute("diff", "complete");
			return true;
		}

		// A null obj is recorded as the string "null" under 2.class instead of a class name.
		if (obj == null || !(obj instanceof SmgtObjectUnsortedImpl))
		{

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "0");
			result.addAttribute("itype", "class");
			result.addAttribute("diff", "partial");

			result.addAttribute("1.class", getClass().getName());
			result.addAttribute("2.class", obj == null ? "null" : obj.getClass().getName());
			return false;
		}

		// The check above proves obj is of this class, as this cast needs.
		SmgtObjectUnsortedImpl ob = (SmgtObjectUnsortedImpl) obj;

		// Unlike equalsDeepOrShallow, this compares types only; tags are not compared here.
		if (!getType().equals(ob.getType())) {

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "0");
			result.addAttribute("itype", "type");
			result.addAttribute("diff", "partial");

			result.addAttribute("1", getType());
			result.addAttribute("2", ob.getType());
			return false;
		}

		// Counts are compared first, so sets of different sizes are reported only by their counts
		// and their elements are not listed.
		if (this.theAttributeSet.size() != ob.theAttributeSet.size()) {

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "0");
			result.addAttribute("itype", "attributes.size");
			result.addAttribute("diff", "partial");

			result.addAttribute("1", String.valueOf(
					this.theAttributeSet.size()));
			result.addAttribute("2", String.valueOf(
					ob.theAttributeSet.size()));
			return false;
		}

		// The HashSet casts hold because every assignment to these fields in this class creates a
		// HashSet.
		if (!this.theAttributeSet.equals(ob.theAttributeSet)) {

			// Record which attributes differ
			compareSetsOfSObjects(resultOnNode, (HashSet) this.theAttributeSet, (HashSet) ob.theAttributeSet, "attributes");
			return false;
		}

		if (this.theContainerSet.size() != ob.theContainerSet.size()) {

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "0");
			result.addAttribute("itype", "containers.size");
			result.addAttribute("diff", "partial");

			result.addAttribute("1",
					String.valueOf(this.theContainerSet.size()));
			result.addAttribute("2",
					String.valueOf(ob.theContainerSet.size()));
			return false;
		}

		// A shallow diff reports full equality once the container counts match, without looking
		// inside the containers.
		if (shallow) {

			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "1");
			result.addAttribute("itype", "deep");
			result.addAttribute("diff", "complete");
			return true;
		}

		// Any mismatch found here is written as children of resultOnNode, which the isEqual check
		// below then reads.
		compareSetsOfSObjects(resultOnNode,
				(HashSet) this.theContainerSet,
				(HashSet) ob.theContainerSet,
				"containers");

		// When the containers matched, compareSetsOfSObjects added no "mod"/"two" child, so
		// isEqual returns true through its no-attribute, no-child case.
		if(!isEqual(resultOnNode)) {
			return false;
		} else {
			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("equal", "1");
			result.addAttribute("itype", "deep");
			result.addAttribute("diff", "complete");
			return true;

		}

	}

	/**
	 * Takes the elements of A missing from B and those of B missing from A. For example, A={x,y}
	 * and B={x,z} give {y} and {z}, which is one pair, so that pair is compared in detail.
	 */
	public static void compareSetsOfSObjects(SmgtObject resultOnNode, HashSet setA, HashSet setB, String collectionType) {

		Set setACopy = (Set) setA.clone();
		setACopy.removeAll(setB);
		// Callers reach this only after the sizes matched, so an empty A-minus-B means the sets
		// are equal, and nothing is added to the report.
		if (setACopy.size() == 0) // A is a subset of B
			return;

		SmgtObject result = null;

		// Find objects in B that are not in A now
		Set setBCopy = (Set) setB.clone();
		setBCopy.removeAll(setA);


		// A detailed comparison is possible only when exactly one element on each side differs.
		if (setACopy.size() == 1 && setBCopy.size() == 1) {

			if (collectionType.equals("containers")) {
				SmgtObjectUnsortedImpl fromA = (SmgtObjectUnsortedImpl) setACopy.iterator().next();
				SmgtObjectUnsortedImpl fromB = (SmgtObjectUnsortedImpl) setBCopy.iterator().next();
				// The recursive call appends fromA's own node under resultOnNode, so nested
				// differences appear beneath it.
				boolean isEqual = fromA.diff(resultOnNode, fromB, false); //Deep Diff
				if(!isEqual) {

					result = GenericFactory.eINSTANCE.createSmgtObject();
					result.setName("mod");
					result.setType("two");
					resultOnNode.addContainer(result);

					result.addAttribute("itype", collectionType);
					result.addAttribute("diff", "partial");
					// Note diff already generated the partial diff to the empty result
					result.addAttribute("equal", "0");
				}

			} else {
				// Any collectionType other than "containers" is assumed to hold AttributeImpl
				// elements.
				AttributeImpl fromA = (AttributeImpl) setACopy.iterator().next();
				AttributeImpl fromB = (AttributeImpl) setBCopy.iterator().next();

				// Attribute must be of the same name for it to reduce to a diff
				if (fromA.getName().equals(fromB.getName())) {

					result = GenericFactory.eINSTANCE.createSmgtObject();
					result.setName("mod");
					result.setType("two");
					resultOnNode.addContainer(result);

					// Same name with differing values is reported as a values change, listing both
					// value sets.
					result.addAttribute("0." + collectionType
							+ ".name", fromA.getName());
					result.addAttribute("1." + collectionType
							+ ".values", fromA.getValues());
					result.addAttribute("2." + collectionType
							+ ".values", fromB.getValues());

					result.addAttribute("itype", collectionType
							+ ".values");
					result.addAttribute("diff", "complete");
					result.addAttribute("equal", "0");
				} else {

					// Different names mean one attribute was dropped and another added, so both
					// sides are listed as extras.
					result = GenericFactory.eINSTANCE.createSmgtObject();
					result.setName("mod");
					result.setType("two");
					resultOnNode.addContainer(result);

					result.addAttribute("1." + collectionType
							+ ".extra", setACopy.toString());
					result.addAttribute("2." + collectionType
							+ ".extra", setBCopy.toString());

					result.addAttribute("itype", collectionType
							+ ".extra");
					result.addAttribute("diff", "complete");
					result.addAttribute("equal", "0");
				}
			}
		} else {

			// More than one difference per side, for example A={a,b,c} and B={a,d,e} giving {b,c}
			// and {d,e}, lists the extras only. No itype or diff attribute is set in this case.
			result = GenericFactory.eINSTANCE.createSmgtObject();
			result.setName("mod");
			result.setType("two");
			resultOnNode.addContainer(result);

			result.addAttribute("1." + collectionType +
					".extra", setACopy.toString());
			result.addAttribute("2." + collectionType +
					".extra", setBCopy.toString());
			// We have a real partial difference
			result.addAttribute("equal", "0");
		}
	}

	/**
	 * Gives the same verdict as diff but builds no report, and it also requires equal tags; null
	 * type or tag values count as equal only to null.
	 */
	public boolean equalsDeepOrShallow(Object obj, boolean shallow) {
		// first: check for object identity
		if (this == obj)
			return true;

		if (obj == null || !(obj instanceof SmgtObjectUnsortedImpl))
			return false;

		SmgtObjectUnsortedImpl ob = (SmgtObjectUnsortedImpl) obj;

		if (getType() == null ? ob.getType() != null : !getType()
				.equals(ob.getType()))
			return false;
		if (getTag() == null ? ob.getTag() != null : !getTag().equals(
				ob.getTag()))
			return false;

		if (this.theAttributeSet.size() != ob.theAttributeSet.size())
			return false;

		if (!this.theAttributeSet.equals(ob.theAttributeSet))
			return false;

		if (this.theContainerSet.size() != ob.theContainerSet.size())
			return false;

		if (shallow)
			return true;

		// Deep equality relies on the contained objects' own equals and hashCode.
		if (!this.theContainerSet.equals(ob.theContainerSet))
			return false;

		return true;
	}

	// Checks whether the object is among the contained objects
	public boolean contains(Object obj) {

		// Anything that is not an SmgtObject, null included, is reported as not contained.
		if (obj instanceof SmgtObject) {
			SmgtObject ob = (SmgtObject) obj;
			return theContainerSet.contains(ob);
		}
		return false;
	}

	/**
	 * Mixes both sets, the type and the tag with the 17/37 scheme, and skips a null type or tag.
	 * Because the hash depends on the sets, changing an object after adding it to another hash set
	 * can make it impossible to find there.
	 */
	@Override
	public int hashCode() {

		int result = 17;
		result = 37 * result
				+ (theAttributeSet.hashCode());
		result = 37 * result
				+ (theContainerSet.hashCode());
		if(getType() != null)
			result = 37 * result
				+ (getType().hashCode());
		if(getTag() != null)
			result = 37 * result
				+ (getTag().hashCode());
		return result;
	}

	private final void initFields() {
		theContainerSet = null;
		theAttributeSet = null;
	}

	/**
	 * Every new object gets the "container-class" tag and empty sets before use.
	 */
	public SmgtObjectUnsortedImpl() {
		super();

		initFields();

		setTag("container-class");
		theContainerSet = new HashSet();
		theAttributeSet = new HashSet();

	}

	public SmgtObjectUnsortedImpl(String strName, String theObjectType) {

		initFields();

		setTag("container-class");
		theContainerSet = new HashSet();
		theAttributeSet = new HashSet();

		// Name and type are set only after the sets exist.
		setNameType(strName, theObjectType);
	}

}
