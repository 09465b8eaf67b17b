/*
 * Builds the directory DN of a service entry as "serviceName=<name>," followed by a scope DN, and
 * keeps the owner, scope and subject alongside it. The scope "@generic" is replaced by the
 * services base joined to the services database base DN, and the scopeDn field then holds that
 * expanded DN instead.
 */
package net.jalnero.smgt.sae.service;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;

public class ServiceEntryDn {
	private Object owner;
    private String scopeDn;
	private String subject;
	private String dn;
	
    public Object getOwner() 
        { return owner; }

	public String getScopeDn()
		{ return scopeDn; }	

	public String getSubject()
		{ return subject; }
	
	public String getDn()
		{ return dn; }
	
	private final void init() {
		this.owner = null;
        this.scopeDn = null;
		this.subject = null;
		this.dn = null;
	}

	/** 
	 * Constructs an instance.
     */
	public ServiceEntryDn(Object owner , 
                          String scopeDn,
						  String subject,
						  String serviceName) {
		init();
        this.owner = owner;
        this.scopeDn = scopeDn;
		this.subject = subject;
		// The prefix ends with a comma, so each branch below only appends a scope. For example,
		// name "video" with scope "l=x,o=Scopes" gives "serviceName=video,l=x,o=Scopes".
		this.dn = new StringBuffer().append("serviceName=").
										append(serviceName).
										append(',').toString();
        
        // append the service scope to form a DN
        if("@generic".equals(scopeDn)) {
            String base = 
                ((ServiceLDAPDataManager)AccessManager.getAccessManager().
                                            getServicesDB()).getBaseDN();
            // Falls back to "o=Services" when the property is unset, so the generic scope becomes
            // "o=Services," followed by the base DN.
            String serviceBase = 
                Main.theSystemProperties.
				getProperty("ServiceDataSource.repository.ldap."+
							"server.services.base", "o=Services");
            this.scopeDn = new StringBuffer().append(serviceBase).
												append(',').
												append(base).toString();
            this.dn = new StringBuffer().append(this.dn).
								append(this.scopeDn).toString();
        } else {
            this.dn = new StringBuffer().append(this.dn).
                                            append(scopeDn).toString();
        }

	}
}
