/*
 * Data record pairing a list of attribute names with a filter string; filter starts empty, while
 * attributes stays null unless it is passed to the constructor.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

public final class Select implements IDLEntity {
    public String attributes[];
    public String filter;

    private final void this_() {
        this.filter = "";
    }

    public Select() {
        this_();
    }

    public Select(String _attributes[], String _filter) {
        this_();
        this.attributes = _attributes;
        this.filter = _filter;
    }

}
