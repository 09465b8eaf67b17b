/*
 * Pairs a Session with the SmgtObject holding that device's configuration. Both values are set
 * once by the constructor and are only read back through the two getters afterwards.
 */
package net.jalnero.smgt.dcom.session;

import net.jalnero.smgt.eom.generic.SmgtObject;

public class SessionDeviceConfigTuple {
    public Session getSession() {
	return session;
    }
    public SmgtObject getDeviceConfig() {
	return deviceConfig;
    }

    private final void initFields() {
	session	      = null;
	deviceConfig  = null;
    }
    public SessionDeviceConfigTuple(Session aRouterSession, SmgtObject aRouterConfig) {
	initFields();
	session	      = aRouterSession;
	deviceConfig  = aRouterConfig;
    }
    private Session  session;
    private SmgtObject deviceConfig;
}
