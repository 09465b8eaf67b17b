/*
 * Holds one router's system name and its list of OSPF link-state IDs; the list is stored and
 * returned by reference, so adding to the result of getLsdbLsidList changes this object's list
 * directly.
 */
package net.jalnero.smgt.gateway.nic.agent.snmp;

import java.util.ArrayList;

public class RouterInfo {
    private ArrayList ospfLsdbLsid;
    private String systemName;

    public String getSystemName() { return systemName; }
    public ArrayList getLsdbLsidList() { return ospfLsdbLsid; }

    public void setSystemName(String newName) { systemName = newName; }
    public void setLsdbLsidList(ArrayList newList) { ospfLsdbLsid = newList; }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("\n\t" + systemName + "\n\t[ ");
	for (int i = 0; i < ospfLsdbLsid.size(); i++){
	    sb.append(ospfLsdbLsid.get(i) + " ");
	}
	sb.append("]\n");
	return new String(sb);
    }
    public RouterInfo(String aName, ArrayList aList) {
	systemName = aName;
	ospfLsdbLsid = aList;
    }
}
