/*
 * Keeps, for one role, named precedence lists of provisioning objects that interfaces reference by
 * list name, each with an optional service PIC name. assignId finds or creates the interface's
 * list, inserts the object and queues a replace of the whole list. remove takes objects out and,
 * when a list empties, deletes it and its interface attachments. Synchronization starts with
 * recoverState, which rebuilds lists and ids from router data and creates the phase state, with
 * createAttachments collecting the referenced list names. retrieve marks ids valid, invalidate
 * unmarks them, and cleanupInvalid removes whatever stayed unmarked, then clears the phase state.
 * reconcile reorders every list.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DOMUtil;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.junos.JPOFactory;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningObject;
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.ClearServiceFlowTableRequest;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;
import net.jalnero.smgt.sae.router.junos.InsertNameConfigurator;
import net.jalnero.smgt.sae.router.junos.ListElementBuilder;
import net.jalnero.smgt.sae.router.junos.MergeConfigOperation;
import net.jalnero.smgt.sae.router.junos.PassThroughOperation;
import net.jalnero.smgt.sae.router.junos.ElementPathBuilder;
import net.jalnero.smgt.sae.router.junos.RemoveOperation;
import net.jalnero.smgt.sae.router.junos.ReplaceOperation;
import net.jalnero.smgt.sae.router.junos.rpc.Interface;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferencedPrecedenceProcessor
    extends StateHandler {

	private static LogWriter errorLog =
		LogWriter.getLogWriter("ReferencedPrecedenceProcessor",
			(byte) 50);

	private static LogWriter debugLog =
		LogWriter.getLogWriter("ReferencedPrecedenceProcessor",
			(byte) 9);

    /**
     * Created in bind from the state manager; holds the lists by name.
     */
    private PrecedenceListRegistry precedenceLists;
    /**
     * Phase state mapping each recovered id to its list name; containsValue on it shows whether a
     * list still has any recovered ids.
     */
    private HashMap idToListName;
    /**
     * Recovered ids confirmed by retrieve; cleanupInvalid removes every recovered id not in this
     * set.
     */
    private LinkedHashSet validIds;
    /**
     * Lists already marked provisioned in this phase, so each list is marked only once.
     */
    private LinkedHashSet activatedLists;
    /**
     * List names found in interface service configuration; recovered lists not in this set are
     * queued as pending ids.
     */
    private HashSet referencedNames;

    /**
     * List name to service PIC name. It outlives synchronization phases and gets a separate map in
     * clone.
     */
    private Map picNames;

    //
    // ProvisioningProcessor interface methods -
    //

    public ProvisioningDescriptor
        assignId(JunosProvisioningObject robject, JunosInstallationContext ctx)
    {
    	JunosProvisioningObject object = robject;
		Role role = getRole();

		if (debugLog.isActive())
			debugLog.println("assignId(po=" + object + "): role=" + role);

		// obtain the list associated with the interface

		InterfaceInfo iface = (getRegistry().getWorkingPolicy().
			getItem(ctx.getClassificationContext().getInterfaceName()));
		// The list name is read from the role's first attachment path, which holds the same name
		// as the other attachment paths.
		String listName = (String) iface.attributes.get(role.getAttachment().get(0));

		// if this is new, create it

		if (listName == null) {
			// For a new list, every attachment path gets an InsertNameConfigurator entry naming
			// the list, plus a matching attribute.
			listName = precedenceLists.createList();

			// add and record the attachment

			Iterator i = role.getAttachment().iterator();
			while (i.hasNext()) {
				String att = (String) i.next();
				ElementPathBuilder entry = (new ElementPathBuilder(Interface.getInterfaceNS(iface.name) + '|' + att,
					listName));
				ctx.addAddition(new InsertNameConfigurator(entry, null));
				iface.attributes.put(att, listName);
			}
		} else {
			// For an existing list, a flow-table clear request is queued as a removal.
			ctx.addRemoval(new PassThroughOperation((new ClearServiceFlowTableRequest(listName))));
		}

		// get the key

		PrecedenceList pl = precedenceLists.getList(listName);

		// if role requires service pic and its not configured

		if (role.attachServicePic() && !picNames.containsKey(listName)) {
			// get a service pic name to assign to it
			
			String picName = getRegistry().nextName();
			
			// A null name means the registry has no PIC name left to assign, so a role that needs
			// one fails here.
			if (picName == null)
				throw new IllegalStateException("Cannot configure " + role.getName() + " as AS-PIC is not configured in the router.");
			picNames.put(listName, picName);
		}
		
		// build the tag attachment config

		String tag = object.getTag();

		// save the precedence list as part of the key
		// locate the insertion point
		JunosProvisioningId jpId = new JunosProvisioningId(role.getNamespace() + '#' + listName + '|' + tag,
			object.getName());
		// The key is namespace '#' list name '|' tag; for example, "n", "L1" and "t" give
		// "n#L1|t". insert places the object by precedence and returns the neighbouring entry.
		ServiceKey insPoint = pl.insert(object, jpId);

		// After logging, pl.getObjects() writes the entire current list through one
		// ReplaceOperation, together with its PIC name, or null if it has none.
		if (debugLog.isActive()) {
			debugLog.println("PrecedenceList: name = " + listName);
			debugLog.println("ProvisioningObject: name = " + object.getName() + ", weight = " + object.getWeight());
	
			debugLog.println("InsertionPoint: " + ((insPoint.isRequired()) ? "before" : "after") + ' ' +
				insPoint.getName());
		}

		// add in the provisioning id
		/* replace the list in the config if it's already in there */

		ctx.addAddition(new ReplaceOperation(new ListElementBuilder(
			role.getNamespace(),
			role.getNamespace() + '#' + listName,
			pl.getObjects(), (String) picNames.get(listName))));

        return new ProvisioningDescriptor(jpId, false);
    }

    public FirewallFilterCounterId
	    assignAcctId(String intfName, String nat, AbstractJunosServiceActivationPoint asp) {
    	Role role = getRole();

    	// find the interface

		InterfaceInfo iface = (getRegistry().getWorkingPolicy().getItem(intfName));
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
    // invalidate() -
    //
    
    public void
        invalidate(JunosProvisioningId key)
    {
        // Dropping the key from validIds makes cleanupInvalid remove it, unless a later retrieve
        // adds it back.
        if (validIds == null)
            throw new IllegalStateException("Not in synchronization phase");

        validIds.remove(key);
    }

    //
    // recoverState() -
    //

    public void
        recoverState(EmbeddedObjectProvider provider)
    {
        // Phase state is created once per phase; referencedNames is kept if createAttachments
        // already filled it.
        if (idToListName == null) {
            idToListName = new HashMap();
            validIds = new LinkedHashSet();
            activatedLists = new LinkedHashSet();
            if (referencedNames == null)
            	referencedNames = new HashSet();
        }

        Role role = getRole();

        Set entries =
            provider.getEmbeddedObjects(role.getNamespace()).entrySet();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            String listName = (String)entry.getKey();
            // Every list name is noted with the registry, even one that is later queued for
            // removal.
            getRegistry().noteId(listName);

            PrecedenceList list = new PrecedenceList();

            Iterator i = ((List) entry.getValue()).iterator();
            while (i.hasNext()) {
            	// attempt to parse the psl id

            	Element e = (Element) i.next();
	            try {
					// An element that fails to parse as a reference is read for its
					// service-interface text instead, which becomes the list's PIC name.
					JunosProvisioningObject object = JPOFactory.getInstance().
						fromReferenceElement(getRegistry().getIdChecker(), role, e);
					JunosProvisioningId jpId = new JunosProvisioningId(
						role.getNamespace() + '#' + listName + '|' + object.getTag(),
						object.getName());
	
					// skip manual configured services
					if (object.getName() == null)
						continue;

					// if the list isn't referenced add as pending to get rid of it
					if (!referencedNames.contains(listName)) {
						// Objects of unreferenced lists become pending ids and are not inserted,
						// so such a list ends with no recovered ids.
						getRegistry().addPendingId(jpId);
						continue;
					}
					list.insert(object, jpId);
		            idToListName.put(jpId, listName);
        			// The object name is noted with the registry, as the list name was.
        			getRegistry().noteId(jpId.getInstanceId());
	            } catch (SMCException ape) {
            		Element t = DOMUtil.getNamedChildElement(e, "service-interface");
            		Node o = t.getFirstChild();
            		if (o.getNodeType() == Node.TEXT_NODE && o.getNodeValue() != null)
            			picNames.put(listName, o.getNodeValue());
				}
            }

            // ensure ref count is greater than 0
            
            if (!idToListName.containsValue(listName))
            {
            	//  ensure this list is referenced else add it as pending to get rid of it
            	
            	JunosProvisioningId listId =
            		new JunosProvisioningId(role.getNamespace(), listName);
            	// A list with no recovered ids is not registered; its own id, the role namespace
            	// with the list name, is queued as pending instead.
            	getRegistry().addPendingId(listId);
                continue;
            }
            
            precedenceLists.addList(listName, list);
        }
    }

    //
    // remove() -
    //
    
    public void
        remove(List batch, JunosInstallationContext ctx) {

        Iterator i = batch.iterator();
        while (i.hasNext()) {
			JunosProvisioningSet.JunosProvisioningPair pair = (JunosProvisioningSet.JunosProvisioningPair) i.next();

        	JunosProvisioningId jpId = (JunosProvisioningId) pair.getId();
			Role role = getRole();

			// obtain the list associated with the interface

			InterfaceInfo iface = (getRegistry().getWorkingPolicy().
				getItem(ctx.getClassificationContext().getInterfaceName()));
			// The list comes from the current interface's attribute, not from the id.
			String listName = (String) iface.attributes.get(role.getAttachment().get(0));
			if (listName == null)
				throw new AssertionError("Unknown precedence list " + listName);

			// remove the provisioning id from the list and from the installed set

			PrecedenceList list = precedenceLists.getList(listName);
			// A true result is taken to mean the list is empty and must be destroyed.
			boolean removeList = list.remove(jpId);
			ctx.addAddition(new MergeConfigOperation(new RemoveOperation(jpId)));

			// if the list is empty, destroy it

			if (removeList) {
				// remove all the attachments!

				ctx.addAddition(new MergeConfigOperation(new RemoveOperation(new JunosProvisioningId(role.getNamespace(), listName))));
				// The attributes are cleared, then a removal is queued for each attachment path
				// under the interface namespace.
				iface.attributes.keySet().removeAll(role.getAttachment());
				Iterator j = role.getAttachment().iterator();
				while (j.hasNext()) {
					jpId = new JunosProvisioningId(Interface.getInterfaceNS(iface.name) + '|' + j.next(),
						listName);
					ctx.addAddition(new MergeConfigOperation(new RemoveOperation(jpId)));
				}
        		precedenceLists.removeList(listName);
        		picNames.remove(listName);
			}
        }
    }
    
    //
    // retrieve() -
    //
    
    public JunosProvisioningObject
        retrieve(AbstractJunosServiceActivationPoint asp, JunosProvisioningId key, boolean toJPO)
    {
    	if (!toJPO)
    		return null;
    	if (validIds == null)
    		throw new IllegalStateException("Not in synchronization phase");

    	// return if its not recognized

        String listName = (String)idToListName.get(key);
        // Ids not recovered in this phase return null without being marked.
        if (listName == null)
            return null;

        // grab the list and retrieve the object
        JunosProvisioningObject po =
            precedenceLists.getList(listName).
            getObject(key);
        if (po != null) {
        	// if the list is not listed as activated, do so

            if (!activatedLists.contains(listName)) {
                activatedLists.add(listName);
                // The list's own id is marked provisioned the first time any of its objects is
                // retrieved.
                getRegistry().markProvisioned(new JunosProvisioningId(getRole().getNamespace(), listName));
            }

            validIds.add(key);
            getRegistry().markProvisioned(key);
        }
        return po;
    }

    //
    // cleanupInvalid() -
	//

	public void
	    cleanupInvalid(JunosInstallationContext ctx) {
        if (validIds == null)
        	throw new IllegalStateException("Not in synchronization phase");

        // look for invalid IDs and cleanup
        
        Set invalidIds = new LinkedHashSet(idToListName.keySet());
        // Invalid ids are the recovered ids minus the validated ones, in recovery order.
        invalidIds.removeAll(validIds);
        
        LinkedHashSet emptyLists = new LinkedHashSet();
        Role role = getRole();

        Iterator i = invalidIds.iterator();
        while (i.hasNext()) {
        	// get the precedence list

        	JunosProvisioningId key = (JunosProvisioningId) i.next();
            String listName = (String) idToListName.get(key);
            PrecedenceList list = precedenceLists.getList(listName);

            // remove the object from the list and remove it from the configuration

            boolean removeList = list.remove(key);
            ctx.addAddition(new MergeConfigOperation(new RemoveOperation(key)));
            // Removed ids are marked provisioned in the registry, as valid ids are in retrieve.
            getRegistry().markProvisioned(key);

            if (removeList) {
            	// destroy the list

            	emptyLists.add(listName);
            	// An emptied list is dropped from the registry and its PIC name, and its list id
            	// is queued for removal and marked.
            	precedenceLists.removeList(listName);
            	ctx.addAddition(new MergeConfigOperation(new RemoveOperation(new JunosProvisioningId(role.getNamespace(), listName))));
            	getRegistry().markProvisioned(new JunosProvisioningId(role.getNamespace(), listName));
            	picNames.remove(listName);
            }
        }

        // destroy the attachments for the removed lists

        Iterator j = getRegistry().getEntries().iterator();
        // Every registry entry is looked up in the working policy and used without a null check.
        // Its attachments are removed when its list was emptied here or had no recovered ids at
        // all.
        while (j.hasNext()) {
        	// get the entry name

        	String entry = (String) j.next();
        	InterfaceInfo iface = getRegistry().getWorkingPolicy().getItem(entry);
        	String listName = (String) iface.attributes.get(role.getAttachment().get(0));
        	if (listName == null)
        		continue;

			if (emptyLists.contains(listName) || !idToListName.containsValue(listName)) {
	            // had an empty list, so remove it from the config
	
				Iterator k = role.getAttachment().iterator();
				while (k.hasNext()) {
					JunosProvisioningId id = new JunosProvisioningId(Interface.getInterfaceNS(iface.name) + '|' + k.next(),
						listName);
					ctx.addAddition(new MergeConfigOperation(new RemoveOperation(id)));
				}
				iface.attributes.keySet().removeAll(role.getAttachment());
			}
        }

        // Ending the phase clears only the phase state; precedenceLists and picNames keep their
        // contents.
        activatedLists = null;
        validIds = null;
        idToListName = null;
        referencedNames = null;
    }
        
    //
    // createAttachments() - create the appropriately associated entries
    //

    public void
	    createAttachments(InterfaceInfo iface) {
    	/* particular role; create as needed */

		if (iface.service == null)
			return;
		
		// Created lazily so this can run before recoverState, which keeps the set.
		if (referencedNames == null)
			referencedNames = new HashSet();
		
    	Role role = getRole();
		// Unlike assignId, every attachment path is scanned; each matching element's name child
		// supplies the list name, recorded both as the attribute and as a referenced name.
		for (int i = 0; i < role.getAttachment().size(); i++) {
        	String attachment = (String) role.getAttachment().get(i);
	
			// extract the names from the attachment
			
			String[] attachmentNames = attachment.split("\\|");

	   		NodeList l = (iface.service.getElementsByTagName(attachmentNames[attachmentNames.length - 1]));
       		for (int j = 0; j < l.getLength(); j++) {
       			Element g = (Element) l.item(j);
       			if (DOMUtil.checkParent(g, attachmentNames)) {
       				// set it up
           			Element name = DOMUtil.getNamedChildElement(g, "name");
					iface.attributes.put(attachment, name.getFirstChild().getNodeValue());
					referencedNames.add(name.getFirstChild().getNodeValue());
       			}
       		}
    	}
	}    
    //
    // reconcile() -
    //

	void
        reconcile() {
		/* reorder the lists */

		for (Iterator i = precedenceLists.iterateLists(); i.hasNext(); ) {
			PrecedenceList pl = (PrecedenceList) i.next();
			// Null entries from the iterator are skipped.
			if (pl != null)
				pl.reorder();
		}
	}

	//
	// bind() - 
	//

	protected void
	    bind(Role r, JunosStateManager d) {
		super.bind(r, d);
		// The registry is built from the state manager passed here, so each bind replaces it with
		// a new, empty one.
		precedenceLists = new PrecedenceListRegistry(d);
	}

    //
    // Cloneable methods -
    //

    protected Object
        clone()
    {
        ReferencedPrecedenceProcessor _clone =
            (ReferencedPrecedenceProcessor)super.clone();

        // copy all the DS
        _clone.precedenceLists =
            (PrecedenceListRegistry)precedenceLists.clone();
        // precedenceLists is copied through its own clone, and picNames gets a new map so that
        // later changes on either object stay separate.
        _clone.picNames = new HashMap(picNames);
        
        return _clone;
    }

    //
    // initFields() -
    //
    private final void
        initFields()
    {
    	// Only picNames is created at construction; precedenceLists waits for bind, and the phase
    	// state waits for recoverState.
    	picNames = new HashMap();
    }

    //
    // Object methods -
    //

	public ReferencedPrecedenceProcessor() {
		super();
		initFields();
	}
}
