/*
 * Passes a service change to listeners as an int kind plus the Service it concerns; kind is
 * package-visible, so code in this package can change it after construction.
 */
package net.jalnero.smgt.sae.util;

import java.util.EventObject;

import net.jalnero.smgt.sae.service.Service;

/**
* Event carrying an event kind and the service it concerns.
*/
public class ServiceEvent extends EventObject
{

    public int getKind()
    {
        return kind;
    }

    public Service getService()
    {
        return service;
    }

    public ServiceEvent(Object source, int kind, Service service)
    {
        super(source);
        this.kind = kind;
        this.service = service;
    }

    int kind;
    private Service service;
}
