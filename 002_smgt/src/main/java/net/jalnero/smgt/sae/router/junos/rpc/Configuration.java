/*
 * Collects a router configuration: physical interfaces keyed by name, service-PIC logical
 * interface names, configuration groups, apply-group names, MPLS LSPs and a notification profile
 * map. addInterface merges repeated interface names unit by unit, so getInterface and hasInterface
 * see every unit added under a name. The constructor creates the collections, and the getters
 * return them directly rather than copies. toString renders the interfaces and groups as one line.
 */
package net.jalnero.smgt.sae.router.junos.rpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Configuration {
    private Map groups;
    private List applyGroups;
    private Map interfaces;
    private List asPics;
    /**
     * Not created by initDefaults, so it stays null until setNotificationProfiles is called.
     */
    private Map notificationProfiles;
    private Map mplsLsps;

    /**
     * Handles three cases. A name matching sp-N/N/N with single digits (for example "sp-1/2/0",
     * but not "sp-10/0/0") adds the name of each unit's logical interface to asPics, then replaces
     * any stored entry. A name already stored gets the new object's units added to the stored one,
     * and the new object is dropped. Any other name is stored as is.
     */
    public void addInterface(Interface intf) {
        String intfName = intf.getName();
        if (intfName.matches("sp-\\d/\\d/\\d")) {
            Iterator itLogIntfName = intf.getUnits();
            while (itLogIntfName.hasNext()) {
                Interface logIntf = intf.getLogInterface((String) itLogIntfName.next());
                // asPics is a list, so adding the same sp interface twice records its logical
                // names twice.
                this.asPics.add(logIntf.getName());
            }
            this.interfaces.put(intfName, intf);
        } else if (this.interfaces.containsKey(intf.getName())) {
            Interface baseIntf = (Interface) this.interfaces.get(intf.getName());
            Iterator itUnitName = intf.getUnits();
            while (itUnitName.hasNext()) {
                baseIntf.addUnit(intf.getUnit((String) itUnitName.next()));
            }
        } else {
            this.interfaces.put(intf.getName(), intf);
        }
    }

    /**
     * An LSP with an empty name is ignored, and a repeated name replaces the earlier LSP.
     */
    public void addMpls(MplsLsp mpls) {
        if (mpls.getLspName().length() > 0) {
            this.mplsLsps.put(mpls.getLspName(), mpls);
        }
    }

    public Map getAllMplsLsp() {
        return this.mplsLsps;
    }

    public Iterator getInterfaces() {
        return this.interfaces.values().iterator();
    }

    /**
     * Returns null when fqn is not a stored physical interface; otherwise it returns whatever that
     * interface's getLogInterface gives for interfaceName.
     */
    public Interface getInterface(String fqn, String interfaceName) {
        if (this.interfaces.containsKey(fqn)) {
            return ((Interface) this.interfaces.get(fqn)).getLogInterface(interfaceName);
        }
        return null;
    }

    /**
     * True only when fqn is stored and its getUnit(logIntName) is non-null.
     */
    public boolean hasInterface(String fqn, String logIntName) {
        boolean hasIntf = false;
        if (!this.interfaces.containsKey(fqn)) {
            return false;
        }
        if (((Interface) this.interfaces.get(fqn)).getUnit(logIntName) != null) {
            hasIntf = true;
        }
        return hasIntf;
    }

    public List getAsPICs() {
        return this.asPics;
    }

    public void addApplyGroups(String group) {
        this.applyGroups.add(group);
    }

    public Iterator getApplyGroups() {
        return this.applyGroups.iterator();
    }

    public void addGroup(Group group) {
        this.groups.put(group.getName(), group);
    }

    public Iterator getGroups() {
        return this.groups.values().iterator();
    }

    public Group getGroup(String groupName) {
        return (Group) this.groups.get(groupName);
    }

    /**
     * Produces, for example, "router congiguration: interface=ge-0/0/0.0, ge-0/0/0.1,
     * interface=... group=g1 interface=xe-1/0/0.0". The order follows HashMap iteration and so is
     * unspecified.
     */
    public String toString() {
        StringBuffer interfaceGroups = new StringBuffer("router congiguration: ");
        Iterator itInterfaceName = this.interfaces.keySet().iterator();
        while (itInterfaceName.hasNext()) {
            String ifaceName = (String) itInterfaceName.next();
            interfaceGroups.append("interface=");
            Iterator itLogIntfName = ((Interface) this.interfaces.get(ifaceName)).getUnits();
            while (itLogIntfName.hasNext()) {
                String logIntfName = (String) itLogIntfName.next();
                interfaceGroups.append(new StringBuffer().append(ifaceName).append('.').append(logIntfName).toString());
                if (itLogIntfName.hasNext()) {
                    interfaceGroups.append(", ");
                }
            }
            if (itInterfaceName.hasNext()) {
                interfaceGroups.append(", ");
            }
        }
        interfaceGroups.append(" ");
        Iterator itGroupName = this.groups.keySet().iterator();
        while (itGroupName.hasNext()) {
            String devGroupName = (String) itGroupName.next();
            interfaceGroups.append("group=").append(devGroupName);
            Iterator itIntf = ((Group) this.groups.get(devGroupName)).getInterfaces().iterator();
            while (itIntf.hasNext()) {
                Interface tempIntf = (Interface) itIntf.next();
                interfaceGroups.append(" interface=");
                Iterator itLogInterfaces = tempIntf.getUnits();
                while (itLogInterfaces.hasNext()) {
                    String logInterface = (String) itLogInterfaces.next();
                    interfaceGroups.append(new StringBuffer().append(tempIntf.getName()).append('.').append(logInterface).toString());
                    if (itLogInterfaces.hasNext()) {
                        interfaceGroups.append(", ");
                    }
                }
                if (itIntf.hasNext()) {
                    interfaceGroups.append(", ");
                }
            }
            if (itGroupName.hasNext()) {
                interfaceGroups.append(", ");
            }
        }
        return interfaceGroups.toString();
    }

    public Map getNotificationProfiles() {
        return this.notificationProfiles;
    }

    public void setNotificationProfiles(Map notificationProfiles) {
        this.notificationProfiles = notificationProfiles;
    }

    private final void initDefaults() {
        this.groups = new HashMap();
        this.applyGroups = new ArrayList();
        this.interfaces = new HashMap();
        this.asPics = new ArrayList();
        this.mplsLsps = new HashMap();
    }

    public Configuration() {
        initDefaults();
    }
}
