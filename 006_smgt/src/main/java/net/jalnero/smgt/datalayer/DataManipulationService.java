package net.jalnero.smgt.datalayer;

import java.net.URI;
import java.util.List;

import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.eom.generic.SmgtObject;

public interface DataManipulationService extends DataService {
	/**
	 * Look for a specific object associated with a node in the SmgtObject
	 * model at a particular 'URI'/type combination. Returns null if specified node
	 * is not found. An empty list is returned if specified branch is not found.
	 * Usually this may be of interest to only object specific representations.
	 * URI is relative to the smgtObject passed in. A null URI can be used
	 * if just the smgtObject is of interest.
	 * 
	 * @param smgtObject
	 * @param uri to be looked up for the given smgtObject
	 * @return List of SmgtObjects matching search specification.
	 * @throws DataLayerException if lookup fails.
	 */
	public List lookup(	SmgtObject smgtObject,
									  	URI uri,
									  	boolean prefixMatch) throws DataLayerException;

	/**
	 * Look for a specific object associated with a node in the SmgtObject
	 * model at a particular path/type combination. Returns null if specified node
	 * is not found. An empty list is returned if specified branch is not found.
	 * Usually this may be of interest to only object specific representations.
	 * 
	 * @param smgtObject
	 * @param name to be looked up for the given smgtObject
	 * @return List of SmgtObjects matching search specification.
	 * 
	 * @throws DataLayerException if lookup fails.
	 */
	public List lookup(	SmgtObject smgtObject,
									  	String name,
									  	boolean prefixMatch) throws DataLayerException;



	/**
	 * Look for all the objects associated with a particular SmgtObject
	 * model that matches to the given scope. Exact scopes and
	 * its recursive derivations are supported.  Usually this may be
	 * of interest in being able to get all the objects and then
	 * commit the entire contents to the resource.
	 *
	 * @param smgtObject
	 * @param scope set as OBJECT_SCOPE (or DEFAULT_OBJECT_SCOPE) or
	 * 					   ONELEVEL_SCOPE (or DEFAULT_ONELEVEL_SCOPE) or
	 * 					   SUBTREE_SCOPE (or DEFAULT_SUBTREE_SCOPE) scope to indicate the
	 * 					   range of the search.
	 * @param dataLayerFilter filter applied to the results.
	 * @return List of SmgtObjects matching search specification.
	 * @throws DataLayerException if the scope lookup could not be performed
	 * 	for some reason.
	 */
	public List lookup(SmgtObject smgtObject,
									 Scope scope,
									 DataLayerFilter dataLayerFilter)
										throws DataLayerException;


	 public String getAsXml(SmgtObject smgtObject, SmgtXmlMapping xmlMapping);

	 /**
		* Returns xml representation of this smgtObject based on the specified xmlMapping.
		* Also produces xml that meets the given style guideline.
		*
		* @param smgtObject
		* @param xmlMapping
		* @param xmlStyle
		* @return xml of smgtObject
		*/
	 public String getAsXml(SmgtObject smgtObject, SmgtXmlMapping xmlMapping, XmlExternalizationStyle xmlStyle);

	 /**
		* Returns xml representation of this smgtObject. if includeAllAttributes flag
		* is on, will collect all attributes and output them irrespective
		* of whether they have values specified.
		*
		* @param smgtObject
		* @param xmlMapping
		* @param includeAllAttributes
		* @return xml representation of smgtObject
		*/
	 public String getAsXml(SmgtObject smgtObject, SmgtXmlMapping xmlMapping,  boolean includeAllAttributes);

	 /**
		* Compares the two smgtObject attributes under the specified prefix specification
		* for differences in unique attribute values. If prefix is null, will use the object
		* when comparing attributes.
		*
		* @param smgtObject1
		* @param smgtObject2
		* @param prefix
		* @param smgtObjectUnion
		* @return boolean indicating if part of smgtObject2 is different
		* 			from smgtObject1.
		*/
	 public boolean isDifferent(SmgtObject smgtObject1, SmgtObject smgtObject2, List prefix, SmgtObject smgtObjectUnion);

	/**
	 * Compares the two smgtObject attributes under the specified prefix specification
	 * for differences in unique attribute values. If prefix is null, will use the object
	 * when comparing attributes.
	 *
	 * @param smgtObject1
	 * @param smgtObject2
	 * @param prefix
	 * @param smgtObjectUnion
	 * @param ignoreAttrWithDefaultVal ignore attribute comparison behaviour
	 * @return boolean indicating if part of smgtObject2 is different
	 * 			from smgtObject1.
	 */
	public boolean isDifferent(SmgtObject smgtObject1, SmgtObject smgtObject2, List prefix, SmgtObject smgtObjectUnion, boolean ignoreAttrWithDefaultVal);

	/**
	 * Compares the two smgtObject attributes under the specified prefix specification
	 * for differences in unique attribute values. If prefix is null, will use the object
	 * when comparing attributes.
	 *
	 * @param smgtObject1
	 * @param smgtObject2
	 * @param prefix
	 * @param smgtObjectUnion
	 * @param ignoreAttrWithDefaultVal ignore attribute comparison behaviour
	 * @return boolean indicating if part of smgtObject2 is different
	 * 			from smgtObject1.
	 */
	public boolean isAttributesDifferent(SmgtObject smgtObject1, SmgtObject smgtObject2, List prefix, SmgtObject smgtObjectUnion, boolean ignoreAttrWithDefaultVal);

	/**
	 * Compare the two smgtObject containers for differences in unique attribute values.
	 * Intended only for the case when both containers are same but some of their attributes
	 * are different. Please use isDifferent() "prefix" version for most usages.
	 *
	 * @param originalData
	 * @param newData
	 * @param prefix
	 * @param specifiedSmgtObject
	 * @return boolean indicating if part of newData smgtObject is different
	 * 			from the original smgtObject object data.
	 */
	public boolean isContainerCommonAttrDifferent(SmgtObject originalData, SmgtObject newData, List prefix, SmgtObject specifiedSmgtObject);


}
