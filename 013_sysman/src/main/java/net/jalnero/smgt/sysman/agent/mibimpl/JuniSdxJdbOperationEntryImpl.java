/*
 * Holds one row of per-JDB LDAP operation and bind counters. Each setter writes its value straight
 * into the matching field inherited from the base entry, and a separate update time, outside the
 * counters, records when the row was last refreshed.
 */
package net.jalnero.smgt.sysman.agent.mibimpl;

import net.jalnero.smgt.sysman.agent.basemibimpl.JuniSdxJdbOperationEntry;

public class JuniSdxJdbOperationEntryImpl extends JuniSdxJdbOperationEntry {

	/**
	 * Read and written only through get_lastUpdateTime and set_lastUpdateTime; it is not one of
	 * the inherited counter fields.
	 */
	private long m_lastUpdatedTime;

	public void set_juniSdxJdbAnonymousBinds(long anonyBinds) {
		juniSdxJdbAnonymousBinds = anonyBinds;
	}

	public void set_juniSdxJdbUnauthBinds(long unauthBinds) {
		juniSdxJdbUnauthBinds = unauthBinds;
	}

	/**
	 * The setter names and field names differ here: SimpleAuths and StrongAuths write the
	 * SimpleAuthBinds and StrongAuthBinds fields.
	 */
	public void set_juniSdxJdbSimpleAuths(long simpleAuths) {
		juniSdxJdbSimpleAuthBinds = simpleAuths;
	}

	public void set_juniSdxJdbStrongAuths(long strongAuths) {
		juniSdxJdbStrongAuthBinds = strongAuths;
	}

	public void set_juniSdxJdbInOps(long inOps) {
		juniSdxJdbInOps = inOps;
	}

	public void set_juniSdxJdbReadOps(long readOps) {
		juniSdxJdbReadOps = readOps;
	}

	public void set_juniSdxJdbCompareOps(long compareOps) {
		juniSdxJdbCompareOps = compareOps;
	}

	public void set_juniSdxJdbAddEntryOps(long addEntryOps) {
		juniSdxJdbAddEntryOps = addEntryOps;
	}

	public void set_juniSdxJdbDeleteEntryOps(long deleteEntryOps) {
		juniSdxJdbDeleteEntryOps = deleteEntryOps;
	}

	public void set_juniSdxJdbModifyEntryOps(long modifyEntryOps) {
		juniSdxJdbModifyEntryOps = modifyEntryOps;
	}

	public void set_juniSdxJdbModifyDNOps(long modifyDnOps) {
		juniSdxJdbModifyDNOps = modifyDnOps;
	}

	public void set_juniSdxJdbListOps(long listOps) {
		juniSdxJdbListOps = listOps;
	}

	public void set_juniSdxJdbSearchOps(long searchOps) {
		juniSdxJdbSearchOps = searchOps;
	}

	public void set_juniSdxJdbOneLevelSearchOps(long oneLevelSearchOps) {
		juniSdxJdbOneLevelSearchOps = oneLevelSearchOps;
	}

	public void set_juniSdxJdbSubtreeSearchOps(long subtreeSearchOps) {
		juniSdxJdbSubtreeSearchOps = subtreeSearchOps;
	}

	public void set_juniSdxJdbReferralsOps(long referralsOps) {
		juniSdxJdbReferralsOps = referralsOps;
	}

	public void set_juniSdxJdbChainingsOps(long chainingsOps) {
		juniSdxJdbChainingsOps = chainingsOps;
	}

	public void set_juniSdxJdbBindsSecurityErr(long bindsSecurityErr) {
		juniSdxJdbBindsSecurityErr = bindsSecurityErr;
	}

	public void set_juniSdxJdbForwardSecurityErr(long forwardSecurityErros) {
		juniSdxJdbForwardSecurityErr = forwardSecurityErros;
	}

	public void set_juniSdxJdbOtherErrors(long otherErrors) {
		juniSdxJdbOtherErrors = otherErrors;
	}

	public void set_lastUpdateTime(long updateTime) {
		m_lastUpdatedTime = updateTime;
	}

	public long get_lastUpdateTime() {
		return m_lastUpdatedTime;
	}

	/**
	 * The JDB index goes to the base entry, and the update time stays 0 until set_lastUpdateTime
	 * is called.
	 */
	public JuniSdxJdbOperationEntryImpl(int jdbIndex) {
		super(jdbIndex);
	}

}
