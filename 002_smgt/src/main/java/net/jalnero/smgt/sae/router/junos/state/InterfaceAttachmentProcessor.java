/*
 * Records, for one role, which provisioning object is attached to each interface. Each object is
 * keyed by a container id built from the interface namespace, '|' and the role's first attachment
 * path, plus the object name. assignId records the attachment in the interface's attributes and
 * queues a configuration operation, and remove queues merge operations and drops the ids.
 * Synchronization begins with recoverState or createAttachments, which create staleIds. It then
 * runs retrieve and invalidate, and ends with cleanupInvalid, which queues deletions for stale and
 * unresolved ids and sets both back to null; retrieve, invalidate and cleanupInvalid throw outside
 * that window.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junos.JPOFactory;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;
import net.jalnero.smgt.sae.router.junos.MergeConfigOperation;
import net.jalnero.smgt.sae.router.junos.ElementPathBuilder;
import net.jalnero.smgt.sae.router.junos.RemoveOperation;
import net.jalnero.smgt.sae.router.junos.ReplaceOperation;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InterfaceAttachmentProcessor
	extends StateHandler {

	/**
	 * Ids this handler holds as installed: assignId and a successful retrieve add to it, and
	 * remove takes ids out of it. clone gives the copy its own set.
	 */
	private HashSet provisionedIds;
	/**
	 * Non-null only during synchronization; insertion order is kept, so cleanupInvalid queues
	 * removals in the order the ids were found stale.
	 */
	private LinkedHashSet staleIds;
	/**
	 * Router units whose interface is absent from the working policy; filled by recoverState and
	 * turned into removals by cleanupInvalid.
	 */
	private ArrayList unresolvedIds;

	//
	// assignId() -
	//

    public ProvisioningDescriptor
	    assignId(JunosProvisioningObject po, JunosInstallationContext ctx) {
    	// The interface named by the classification context is looked up in the working policy and
    	// dereferenced without a null check, so it must exist there.
    	Role role = getRole();

    	// find the interface

		InterfaceInfo iface = (getRegistry().getWorkingPolicy().
			getItem(ctx.getClassificationContext().getInterfaceName()));

		String intfno = "";

		String attachmentNS;

		// construct the unique name

		if (role.getNamespace() != null && role.getNamespace().length() > 0)
			attachmentNS = Interface.getInterfaceNS(role.getNamespace(), iface.getName());
		else
			attachmentNS = Interface.getInterfaceNS("", iface.getName());
		// Only the role's first attachment path is used, and the container id is attachmentNS +
		// '|' + attachment; for example, "A" and "x|y" give "A|x|y".
		String attachment = (String) role.getAttachment().get(0);

		// add and record the attachment

		ElementPathBuilder entry = (new ElementPathBuilder(attachmentNS + '|' + attachment,
			po.getName()));
		ctx.addAddition(new ReplaceOperation(entry));
		// Storing the object name under the attachment path lets assignAcctId later return it for
		// counter ids.
		iface.attributes.put(attachment, po.getName());

		// add in the provisioning id

		JunosProvisioningId jpId = new JunosProvisioningId(attachmentNS + '|' + attachment,
			po.getName());
		// remove later expects to find this same id in provisionedIds.
		provisionedIds.add(jpId);
        return new ProvisioningDescriptor(jpId, false);
    }

    public FirewallFilterCounterId
	    assignAcctId(String intfName, String nat, AbstractJunosServiceActivationPoint asp) {
    	Role role = getRole();

    	// find the interface

		InterfaceInfo iface = (getRegistry().getWorkingPolicy().getItem(intfName));
		// An unknown interface yields a counter id built from empty strings rather than null.
		if (iface == null)
			return new FirewallFilterCounterId(role, "", "");

		// return the FirewallFilterCounterId

		return new FirewallFilterCounterId(role, (String) iface.attributes.get(role.getAttachment().get(0)), nat);
    }

    //
	// install() -
    //

    public void
	    install(List batch, JunosInstallationContext ctx) {
    }

    //
    // remove() -
    //

    public void
	    remove(List batch, JunosInstallationContext ctx) {
    	// remove the provisioning ids

    	Iterator i = batch.iterator();
    	// Every id in the batch must be in provisionedIds; otherwise an IllegalStateException
    	// stops the loop, and earlier pairs stay removed with their operations already queued.
    	while (i.hasNext()) {
    		JunosProvisioningSet.JunosProvisioningPair pair = (JunosProvisioningSet.JunosProvisioningPair) i.next();
    		JunosProvisioningId jpId = (JunosProvisioningId) pair.getId();

    		// remove the provisioning ID from the installed set
    	
        	if (!provisionedIds.remove(jpId))
        		throw new IllegalStateException("Object with ID " + jpId + " not present to be removed");
        	// The merge is built from the container path alone, the interface namespace and
        	// attachment part of the id.
        	ctx.addAddition(new MergeConfigOperation(new ElementPathBuilder(jpId.getContainerId())));
    	}
    }
    
    //
    // recoverState() -
    //

    public void
        recoverState(EmbeddedObjectProvider provider) {
        // An existing staleIds is kept, so ids that createAttachments already marked in this phase
        // are not lost.
        if (staleIds == null)
            staleIds = new LinkedHashSet();
        
    	// create an empty list

        String namespace = getRole().getNamespace();
        List rawObjList = provider.getInstalledObjects(namespace);
        unresolvedIds = new ArrayList(rawObjList.size());

        // examine each of the returned objects

        Iterator i = rawObjList.iterator();
        while (i.hasNext()) {
        	Element rawObj = (Element) i.next();
            // The first child element's text is the interface namespace name, with surrounding
            // angle brackets stripped; for example, "<x>" becomes "x".
            String intfNS = DOMUtil.getFirstChildElement(rawObj).getFirstChild().getNodeValue();
            if (intfNS.startsWith("<") && intfNS.endsWith(">"))
            	intfNS = intfNS.substring(1, intfNS.length() - 1);

            // are there any units present?

            NodeList units = rawObj.getElementsByTagName("unit");
            // Objects with no unit elements contribute nothing.
            if (units.getLength() == 0)
            	continue;

            // for each of the units, look up the interface

            for (int j = 0; j < units.getLength(); j++) {
            	Element elIntfId = (Element) units.item(j);
                String intfId = DOMUtil.getFirstChildElement(elIntfId).getFirstChild().getNodeValue();
                if (intfId.startsWith("<") && intfId.endsWith(">"))
                	intfId = intfId.substring(1, intfId.length() - 1);
				// Policy items are keyed as namespace name, '.', unit name; for example, "x" and
				// "0" give "x.0".
				InterfaceInfo iface = (getRegistry().getWorkingPolicy().
					getItem(intfNS + '.' + intfId));
				if (iface == null) {
					// The unit is kept for removal under namespace '#' intfNS "|unit", with the
					// unit name as instance id.
					unresolvedIds.add(new JunosProvisioningId(namespace + '#' + intfNS + '|' + "unit", intfId));
					continue;
				}

				// get the attachment

				Role role = getRole();
				String attachment = (String) role.getAttachment().get(0);

				// extract the names from the attachment

				String[] attachmentNames = attachment.split("\\|");
	       		NodeList l = (elIntfId.getElementsByTagName(attachmentNames[attachmentNames.length - 1]));
	       		for (int k = 0; k < l.getLength(); k++) {
	       			Element g = (Element) l.item(k);
       				if (DOMUtil.checkParent(g, attachmentNames)) {
           				Node n = null;
    					// With no role tag, the element's own text is the value. With a tag, the
    					// first descendant carrying it supplies the value, and no match leaves the
    					// attribute unchanged.
    					if (role.getTag() == null)
    						n = g.getFirstChild();
    					else {
    						NodeList o = g.getElementsByTagName(role.getTag());
    						n = (o.getLength() > 0) ? o.item(0).getFirstChild() : null;
    					}
    					// A later matching element overwrites an earlier one, so the last match
    					// wins.
    					if (n != null)
    						iface.attributes.put(attachment, n.getNodeValue());
       				}
	       		}
            }
        }
    }

    public void
	    invalidate(JunosProvisioningId key) {
    	if (staleIds == null)
    		throw new IllegalStateException("Not in synchronization phase");
    	staleIds.add(key);
    }

    public JunosProvisioningObject
        retrieve(AbstractJunosServiceActivationPoint asp, JunosProvisioningId key, boolean toJPO) {
    	// With toJPO false, nothing is checked or changed.
    	if (!toJPO)
    		return null;
    	if (staleIds == null)
    		throw new IllegalStateException("Not in synchronization phase");

    	// determine the interface name

    	Role role = getRole();
    	// The interface part is cut out of the container id by length. With namespace "p|q",
    	// lastFence is 1, so the first 2 characters go; attachment "f" gives fence "|f", so the
    	// last 2 go as well.
    	StringBuffer intfName = new StringBuffer(key.getContainerId());
    	int lastFence = role.getNamespace().lastIndexOf("|");
    	String fence = (new StringBuffer()).append('|').append(role.getAttachment().get(0)).toString();
    	intfName.delete(0, lastFence + 1);
    	intfName.delete(intfName.length() - fence.length(), intfName.length());

    	// get the real name

    	String intfNmXlated = role.getNamespace();
    	// The translated namespace is the text after the namespace's last '|', or the whole
    	// namespace when there is none.
    	if (lastFence != -1)
    		intfNmXlated = intfNmXlated.substring(lastFence + 1);
    	String realIntfName = Interface.getInterfaceName(intfNmXlated, intfName.toString());
    	InterfaceInfo iface = getRegistry().getWorkingPolicy().getItem(realIntfName);
    	// A key whose interface is gone stays stale, so cleanupInvalid removes it.
    	if (iface == null) {
    		/* the interface no longer exists; clean up at the end */
    		staleIds.add(key);
    		return null;
    	}

		// convert to JPO

        provisionedIds.add(key);
        staleIds.remove(key);
        try {
        	return JPOFactory.getInstance().fromText(role, key.getInstanceId());
        } catch (SMCException e) {
    		provisionedIds.remove(key);
    		staleIds.add(key);
            return null;
        }
    }

    public void
        cleanupInvalid(JunosInstallationContext ctx) {
        if (staleIds == null)
        	throw new IllegalStateException("Not in synchronization phase");

        // remove the actual trappings of the object

        Iterator i = staleIds.iterator();
        while (i.hasNext()) {
        	// remove from the Junos configuration

        	JunosProvisioningId id = (JunosProvisioningId) i.next();
        	// Each stale id is merged at its container path, in insertion order.
        	ctx.addAddition(new MergeConfigOperation(new ElementPathBuilder(id.getContainerId())));
        }
        if (unresolvedIds != null && !unresolvedIds.isEmpty()) {
        	i = unresolvedIds.iterator();
        	while (i.hasNext())
				ctx.addAddition(new MergeConfigOperation(new RemoveOperation((JunosProvisioningId) i.next())));
        }
        // Clearing both sets ends the phase; later calls to invalidate, retrieve or cleanupInvalid
        // throw until a new phase starts.
        staleIds = null;
        unresolvedIds = null;
    }

    //
    // reconcile() - nothing to reconcile
    //

    void
	    reconcile() {
    	// nothing to do
    }
    //
    // Cloneable methods -
    //
    
    protected Object
        clone()
    {
        // Cloning provisionedIds gives the copy its own set, so adding or removing ids on one does
        // not affect the other.
        InterfaceAttachmentProcessor _clone =
            (InterfaceAttachmentProcessor)super.clone();

        // copy all the DS
        _clone.provisionedIds = (HashSet)provisionedIds.clone();

        return _clone;
    }
    
	//
	// createAttachments() - create the appropriately associated entries
	//

	public void
		createAttachments(InterfaceInfo iface) {
		/* particular role; create as needed */

		if (iface.service == null)
			return;
    	// Interfaces without a service element get nothing.
    	Role role = getRole();
    	String attachment = (String) role.getAttachment().get(0);

		// extract the names from the attachment

		String[] attachmentNames = attachment.split("\\|");

		String tag = "";
   		NodeList l = (iface.service.getElementsByTagName(attachmentNames[attachmentNames.length - 1]));
   		String attachmentNS;
		if (role.getNamespace() != null && role.getNamespace().length() > 0)
			attachmentNS = Interface.getInterfaceNS(role.getNamespace(), iface.getName());
		else
			attachmentNS = Interface.getInterfaceNS("", iface.getName());
   		for (int j = 0; j < l.getLength(); j++) {
   			Element g = (Element) l.item(j);
   			// Each match sets the attribute and also adds a stale id, so cleanupInvalid removes it
   			// unless a later retrieve takes it back out of staleIds.
   			if (DOMUtil.checkParent(g, attachmentNames)) {
       			// set it up
				iface.attributes.put(attachment, g.getFirstChild().getNodeValue());
				// This can start the phase before recoverState runs.
				if (staleIds == null)
					staleIds = new LinkedHashSet();
				staleIds.add(new JunosProvisioningId(attachmentNS + '|' + attachment, g.getFirstChild().getNodeValue()));
   			}
   		}
	}    

    //
    // initFields() -
	//
	private final void
        initFields()
    {
        // Only provisionedIds exists from construction; staleIds and unresolvedIds stay null until
        // synchronization.
        provisionedIds = new HashSet();
    }

	//
    // Object methods -
    //

	public InterfaceAttachmentProcessor() {
		super();
		initFields();
	}
}
