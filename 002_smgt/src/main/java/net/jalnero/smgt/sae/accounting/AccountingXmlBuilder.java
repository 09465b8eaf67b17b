/*
 * Renders AccountingData2 traffic counters as CLI XML. toXml always builds a new document,
 * appendXml either starts one or nests the data under an existing helper's root, and both rely on
 * appendAccountingData for the element work. Only a new root gets the sdx namespace and the
 * optional style attribute.
 */
package net.jalnero.smgt.sae.accounting;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * CLI XML helper for AccountingData2
 */
public class AccountingXmlBuilder {
 
    public static String toXml(AccountingData2 accountingData, String roundVal) {
        CliXMLHelper helper = new CliXMLHelper();
        appendAccountingData(accountingData, helper, null, roundVal);
        return helper.toXML();
    }
 
    /**
     * A null helper starts a fresh document. Otherwise the data becomes a child of the helper's
     * current root, so repeated calls add sibling accounting-data elements.
     */
    public static CliXMLHelper appendXml(AccountingData2 accountingData, String roundVal, CliXMLHelper helper) {
        if (helper == null) {
            helper = new CliXMLHelper();
            appendAccountingData(accountingData, helper, null, roundVal);
        } else {
            appendAccountingData(accountingData, helper, helper.getRoot(), roundVal);
        }
        return helper;           
    }
 
    /**
     * Returns the accounting-data element. With a null parent it becomes the helper's root;
     * otherwise it is appended to the parent without the namespace or style attributes.
     */
    public static Element appendAccountingData(AccountingData2 accountingData, CliXMLHelper helper, Element parent, String roundVal) {
 
        Element accountingDataElement = null;
        if (parent == null) {
            helper.setRoot("accounting-data");
            accountingDataElement = helper.getRoot();
            accountingDataElement.setAttribute("xmlns:sdx", "http://xml.jalnero.net/sdx");
            if (roundVal != null) {
                accountingDataElement.setAttribute("sdx:style", roundVal);
            }
        } else {
            accountingDataElement = helper.createElementNS("accounting-data");
            parent.appendChild(accountingDataElement);
        }
       
        // Counters are written as decimal strings in fixed order. The "in" values map to from-user
        // elements and the "out" values to to-user elements.
        accountingDataElement.appendChild(helper.createElement("packets-from-user", Long.toString(accountingData.getPacketsIn())));
        accountingDataElement.appendChild(helper.createElement("packets-to-user", Long.toString(accountingData.getPacketsOut())));
        accountingDataElement.appendChild(helper.createElement("bytes-from-user", Long.toString(accountingData.getBytesIn())));
        accountingDataElement.appendChild(helper.createElement("bytes-to-user", Long.toString(accountingData.getBytesOut())));
       
        return accountingDataElement;
    }
}
