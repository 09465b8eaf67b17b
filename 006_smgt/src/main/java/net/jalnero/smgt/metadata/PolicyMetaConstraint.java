package net.jalnero.smgt.metadata;

import java.util.List;

/**
 * This is MetaConstraint that extends MetaConstraint and 
 * specifically defined for policy data. It defines a set of
 * methods to get an access to such constraint as devices,
 * roles, applicability, ruleTypes, applicationProtocolTypes, 
 * etc. Each policy MetaParams should implement this interface
 */
public interface PolicyMetaConstraint extends MetaConstraint {
	
	/**
	 * This methods return list of devices referenced by MetaParams
	 */
	List getDevices();
	/**
	 * This methods return list of roles referenced by MetaParams
	 */
	List getRoles();
	/**
	 * This methods return list of applicability referenced by MetaParams
	 */
	List getApplicability();
	/**
	 * This methods return list of ruleTypes referenced by MetaParams
	 */
	List getRuleType();
	/**
	 * This methods return list of applicationProtocolTypes referenced by MetaParams
	 */
	List getApplicationProtocolType();
	/**
	 * This methods return list of ProtocolTypes referenced by MetaParams
	 */
	List getProtocolType();

}
