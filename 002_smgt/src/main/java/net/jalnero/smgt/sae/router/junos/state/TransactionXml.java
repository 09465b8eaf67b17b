package net.jalnero.smgt.sae.router.junos.state;

import net.jalnero.smgt.lib.util.CliXMLHelper;

import org.w3c.dom.Element;

/**
 * Knows how to create XML for <code>TransactionManager</code>.
 */

public class TransactionXml{

    /**
     * Builds a standalone document whose root is transaction-manager, carrying the namespace and
     * the optional style attribute.
     */
    public static String toXml(TransactionManager manager, String style){

        // Create the helper
        CliXMLHelper helper = new CliXMLHelper();

        // Perform simple append - set the namespace off the root
        appendTransactionElement(manager, helper, null, style);

        // Done
        return helper.toXML();
    }

    /**
     * With a null helper, a new document is built. Otherwise the element is appended under the
     * existing root, without a namespace declaration or style.
     */
    public static CliXMLHelper toXmlWithHelper(TransactionManager manager,
                                               String style,
                                               CliXMLHelper helper){
        if (helper == null){

            // Create the helper
            helper = new CliXMLHelper();

            // Perform simple append - set the namespace off the root
            appendTransactionElement(manager, helper, null, style);
        }
        else{
            // Append to the existing root
            appendTransactionElement(manager, helper, helper.getRoot(), style);
        }

        // Done
        return helper;
    }

    public static Element appendTransactionElement(TransactionManager manager,
                                                   CliXMLHelper helper,
                                                   Element parent,
                                                   String style){
        Element transactionElement;

        // Only a root element gets the namespace and style attributes. style is ignored when a
        // parent is given.
        if (parent == null){

            // Add the name space
            helper.setRoot("transaction-manager");
            transactionElement = helper.getRoot();
            transactionElement.setAttribute("xmlns:sdx",
                                            "http://xml.vendor.example/sdx");

            if (style != null){
                transactionElement.setAttribute("sdx:style", style);
            }
        }
        else{
            // Add a new element under the parent
            transactionElement = helper.createElementNS("transaction-manager");
            parent.appendChild(transactionElement);
        }

        String routerName = manager.getRouterName();
        int queueSize = manager.getQueueSize();

        // Add the members to the element
        if (routerName != null){
            transactionElement.appendChild(helper.createElement("router-name",
                                                                routerName));
        }

        transactionElement.appendChild(helper.createElement("queue-size",
                                                            Integer.toString(queueSize)));

        return transactionElement;
    }

}
