/*
 * Message carrying a name and an ordered list of interface names that are added one at a time.
 */
package net.jalnero.smgt.sae.router.junos;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessage
        implements JunosMessage {


    private List interfaces;

    private String name;

    public String
    getName() { return name; }

    public void
    addInterface(String interfaceName) {
        interfaces.add(interfaceName);
    }

    /**
     * Returns the live list, so changes made by callers show up in this message.
     */
    public List
    getInterfaces() { return interfaces; }

    public String
    toString() {
        StringBuffer b = new StringBuffer();
        b.append("Notify");
        b.append(" (");
        b.append(name);
        b.append(") ");
        b.append("interfaces:");
        b.append(interfaces);

        return b.toString();
    }

    /**
     * Five is only the starting capacity; addInterface can grow the list past it.
     */
    private final void
    init() { interfaces = new ArrayList(5); } //	Set default size to 5 interfaces.

    public NotifyMessage(String name) {

        init();

        this.name = name;
    }
}
