/*
 * Signals that AccessManager has no service for a name, carrying the Service bean whose name was
 * looked up.
 */
package net.jalnero.smgt.sae.portal;

public class UnknownServiceException extends PortalException {

    private Service sourceBean;

    public Service getSourceBean() {
        return sourceBean;
    }

    UnknownServiceException(Service service) {
        sourceBean = service;
    }
}
