/*
 * Keeps one role's state for precedence-ordered filter lists on router interfaces and queues the
 * router config changes that keep each interface attached to a list whose id set matches its
 * active objects. install and remove work out the combined or remaining id set and then create a
 * list, attach to a matching one, switch lists, or edit the current list in place. Reference
 * counts in the working state tables track how many interfaces use each list
 * (acquireFilter/releaseFilter) and how many installs hold each object id (acquireIds/releaseIds).
 * Synchronization needs this call order: createAttachments records the lists interfaces reference,
 * recoverState adopts objects read back from those lists, retrieve and invalidate count hits, and
 * cleanupInvalid confirms live objects, removes stale ones and ends the phase.
 */
package net.jalnero.smgt.sae.router.junos.state;

import java.util.ArrayList;
import java.util.Collection;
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
import net.jalnero.smgt.policy.po.junos.JunosProvisioningSet.JunosProvisioningPair;
import net.jalnero.smgt.policy.po.junos.Role;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junos.MergeConfigOperation;
import net.jalnero.smgt.sae.router.junos.AbstractJunosServiceActivationPoint;
import net.jalnero.smgt.sae.router.junos.SingleObjectElementBuilder;
import net.jalnero.smgt.sae.router.junos.ReplaceOperation;
import net.jalnero.smgt.sae.router.junos.EmbeddedObjectProvider;
import net.jalnero.smgt.sae.router.junos.ElementPathBuilder;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

import org.apache.commons.collections.MapIterator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The fields from filterKeys to refCounters hold synchronization-phase state. recoverState sets
 * them up and cleanupInvalid sets them all back to null, so retrieve, invalidate and
 * cleanupInvalid throw IllegalStateException outside a phase.
 */
public class EmbeddedPrecedenceProcessor extends StateHandler {
    /**
     * debugLog output is built only after an isActive check; errorLog reports recovery and
     * accounting failures.
     */
    private static LogWriter debugLog = LogWriter.getLogWriter("EmbeddedPrecedenceProcessor", (byte) 9);
    private static LogWriter errorLog = LogWriter.getLogWriter("EmbeddedPrecedenceProcessor", (byte) 50);
    /**
     * Maps each adopted id (empty namespace, object name) to the list key it was read from.
     * recoverState checks containsValue(key) to learn whether a list yielded any adopted object.
     */
    private HashMap filterKeys;
    /**
     * Ids that retrieve handed out and whose sync counter has not dropped to zero. cleanupInvalid
     * confirms an id in a list only when it is still here.
     */
    private LinkedHashSet syncedIds;
    /**
     * Node ids (namespace#list|tag, instance) already marked provisioned in this phase, so each
     * node is marked once.
     */
    private LinkedHashSet confirmedIds;
    /**
     * Every id passed to invalidate during the phase. invalidate also uses its null state as the
     * phase check.
     */
    private LinkedHashSet pendingIds;
    /**
     * List names already marked provisioned in this phase, so each list is marked once.
     */
    private LinkedHashSet confirmedNames;
    /**
     * List names that interface configuration was found to reference in createAttachments.
     * recoverState adopts objects only from these lists, so createAttachments must run first. It
     * is cleared at the end of cleanupInvalid.
     */
    private HashSet knownAttachments;
    /**
     * Maps an already registered list name to a recovered id set that getNameForSet found equal to
     * it. retrieve falls back to this map when the interface's list has no registered set.
     */
    private HashMap recoveredSets;
    /**
     * Per-id counts of retrieve hits during synchronization. invalidate and cleanupInvalid
     * decrement them, and an id leaves syncedIds when its count reaches zero.
     */
    private HashMap refCounters;

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public ProvisioningDescriptor assignId(JunosProvisioningObject jpo, JunosInstallationContext installContext) {
        // The id comes from the working tables when the object is already known (isInstalled
        // true). Otherwise a fresh instance id with an empty namespace is registered, so a second
        // call for the same object returns it as installed.
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        AbstractJunosServiceActivationPoint sap = (AbstractJunosServiceActivationPoint) installContext.getActivationPoint();
        // Precondition: the activation point must exist and support this role; otherwise an
        // AssertionError is thrown after logging.
        if (sap == null || !sap.supportsRole(getRole())) {
            debugLog.println(new StringBuffer().append("Unable to apply the role to this SAP: ").append(getRole()).append(' ').append(sap).toString());
            throw new AssertionError("Invalid role for this SAP");
        }
        boolean isInstalled = true;
        JunosProvisioningId id = st.getObjectId(jpo);
        if (id == null) {
            isInstalled = false;
            String instanceId = getRegistry().nextId();
            // This is the same empty-namespace form that recoverState gives to adopted objects
            // (namespace "", object name).
            id = new JunosProvisioningId("", instanceId);
            st.putObjectId(jpo, id);
        } else {
            st.getObjectForId(id);
        }
        return new ProvisioningDescriptor(id, isInstalled);
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public FirewallFilterCounterId assignAcctId(String iface, String unit, AbstractJunosServiceActivationPoint sap) {
        // The counter id is built from the role and unit only; iface and sap are not used. Units
        // with the same number on different interfaces therefore get ids built from the same
        // values.
        return new FirewallFilterCounterId(getRole(), "", unit);
    }

    private final void addObjectToFilter(String name, JunosProvisioningObject obj, AbstractJunosServiceActivationPoint sap, JunosInstallationContext installContext) {
        // The node id combines namespace, list name and object tag with the object name as
        // instance. For example, namespace "ns", list "L1", tag "t" and name "7" give "ns#L1|t"
        // with instance "7". insert places the object by weight and returns the neighbour, plus a
        // flag saying whether the object goes before or after it.
        PrecedenceList list = getRegistry().getWorkingTable().getList(name);
        JunosProvisioningId id = new JunosProvisioningId(new StringBuffer().append(getRole().getNamespace()).append('#').append(name).append('|').append(obj.getTag()).toString(), obj.getName());
        ServiceKey point = list.insert(obj, id);
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("PrecedenceList: name = ").append(name).toString());
            debugLog.println(new StringBuffer().append("ProvisioningObject: name = ").append(obj.getName()).append(", weight = ").append(obj.getWeight()).toString());
            debugLog.println(new StringBuffer().append("InsertionPoint: ").append(point.isRequired() ? "before" : "after").append(' ').append(point.getName()).toString());
        }
        // Queues the router change that puts the object at the same position that insert chose in
        // the in-memory list.
        installContext.addAddition(new net.jalnero.smgt.sae.router.junos.InsertNameConfigurator(new SingleObjectElementBuilder(id, obj), point));
        // For interface-specific roles on an active session, this also queues a replace of the
        // list's interface-specific element with an empty value.
        if (getRole().isInterfaceSpecific() && sap.isSessionActive()) {
            installContext.addAddition(new ReplaceOperation(new ElementPathBuilder(new StringBuffer().append(getRole().getNamespace()).append('#').append(name).append("|interface-specific").toString(), "")));
        }
    }

    private final void attachFilter(String name, AbstractJunosServiceActivationPoint sap, JunosInstallationContext installContext) {
        InterfaceInfo iface;
        // The router path uses the SAP identifier, while the attribute is stored under the ICC
        // interface name. install and remove later read the current list from the first attachment
        // key of that interface.
        String interfaceName = sap.getIdentifier();
        Iterator it = getRole().getAttachment().iterator();
        while (it.hasNext()) {
            String attachKey = (String) it.next();
            // Each attachment path of the role becomes "identifier|attachKey" with the list name
            // as value. All of the role's attachment points then name the same list.
            ElementPathBuilder entry = new ElementPathBuilder(new StringBuffer().append(interfaceName).append('|').append(attachKey).toString(), name);
            installContext.addAddition(new ReplaceOperation(entry));
            iface = getRegistry().getWorkingPolicy().getItem(sap.getICC().getInterfaceName());
            iface.attributes.put(attachKey, name);
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public void install(List confObjects, JunosInstallationContext installContext) throws RouterException {
        boolean shared;
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        PrecedenceListRegistry table = getRegistry().getWorkingTable();
        AbstractJunosServiceActivationPoint sap = (AbstractJunosServiceActivationPoint) installContext.getActivationPoint();
        Role role = getRole();
        InterfaceInfo iface = getRegistry().getWorkingPolicy().getItem(installContext.getClassificationContext().getInterfaceName());
        if (iface == null) {
            throw new AssertionError(new StringBuffer().append("StaticInterface is null durring installation, name: ").append(installContext.getClassificationContext().getInterfaceName()).toString());
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Installing provisioning set ").append(confObjects).append("for intferface ").append(iface.getName()).toString());
        }
        // setToAquire keeps the input order. objList first gets the requested objects, looked up
        // from the id table, and then, when a filter is attached, the objects already in it.
        Set setToAquire = new LinkedHashSet();
        List objList = new ArrayList();
        Iterator iter = confObjects.iterator();
        while (iter.hasNext()) {
            JunosProvisioningPair pair = (JunosProvisioningPair) iter.next();
            JunosProvisioningId id = (JunosProvisioningId) pair.getId();
            JunosProvisioningObject obj = st.getObjectForId(id);
            setToAquire.add(id);
            objList.add(new JunosProvisioningPair(id, obj, obj.getWeight()));
        }
        // Only the first attachment key is consulted; null means no filter is attached to this
        // interface yet.
        String oldListName = (String) iface.attributes.get(role.getAttachment().get(0));
        boolean hasFilterAlready = oldListName != null;
        Set combinedSet = new LinkedHashSet();
        if (hasFilterAlready) {
            RefCounter counter = st.getFilter(oldListName);
            if (counter == null) {
                throw new AssertionError(new StringBuffer().append("No counter for filter: ").append(oldListName).toString());
            }
            // Whether other interfaces share the current list decides, below, between editing it
            // in place and building a new one.
            shared = counter.isShared();
            PrecedenceList list = table.getList(oldListName);
            if (list == null) {
                throw new RouterException(new StringBuffer().append("Trying to install objects in unknown filter: ").append(oldListName).append(" on interface: ").append(iface.getName()).toString());
            }
            Iterator iter2 = list.getObjects().iterator();
            while (iter2.hasNext()) {
                JunosProvisioningObject obj2 = (JunosProvisioningObject) iter2.next();
                JunosProvisioningId id2 = st.getObjectId(obj2);
                objList.add(new JunosProvisioningPair(id2, obj2, obj2.getWeight()));
                combinedSet.add(id2);
            }
        } else {
            shared = false;
        }
        // Adding an id that the current list already holds is rejected here, before any table or
        // counter is changed.
        Iterator iter3 = setToAquire.iterator();
        while (iter3.hasNext()) {
            JunosProvisioningId id3 = (JunosProvisioningId) iter3.next();
            if (combinedSet.contains(id3)) {
                throw new RouterException(new StringBuffer().append("You can not add the provisioning object: ").append(id3).append(" to the interface: ").append(iface.getName()).append(" because this provisioning object is already present").toString());
            }
        }
        combinedSet.addAll(setToAquire);
        // An accounting id already recorded for exactly this id set is reused. Otherwise the
        // provisioning set's id is recorded for the set, and the id is added to this SAP's point
        // set so that attachAccounting can read its counters before a later switch.
        FirewallFilterCounterId id4 = st.getSetEntry(setToAquire);
        if (id4 != null) {
            installContext.getProvisioningSet().setAccountingId(getRole(), id4);
        } else {
            id4 = (FirewallFilterCounterId) installContext.getProvisioningSet().getAccountingIdforRole(role);
            if (id4 != null) {
                st.putSetEntry(setToAquire, id4);
            }
        }
        if (id4 != null) {
            HashSet entries = (HashSet) st.getPointSet(sap);
            if (entries == null) {
                entries = new HashSet();
                st.putPointSet(sap, entries);
            }
            entries.add(id4);
        }
        // Install counts are taken for the new ids before the list choice, so every branch below
        // leaves them acquired.
        acquireIds(setToAquire);
        // newListName names a list whose id set equals the combined set, if one exists. For
        // example, an interface on L1 {a} that adds b switches to L2 when L2 holds {a,b}.
        String newListName = st.getNameForSet(combinedSet);
        if (!hasFilterAlready) {
            if (newListName == null) {
                if (debugLog.isActive()) {
                    debugLog.println("Creating new filter for this interface");
                }
                // No list yet and no match: a new list is created, counted, attached, and filled
                // with the requested objects (objList holds only those here).
                String listName = table.createList();
                st.putNameSet(listName, combinedSet);
                acquireFilter(listName);
                attachFilter(listName, sap, installContext);
                Iterator setIter = objList.iterator();
                while (setIter.hasNext()) {
                    JunosProvisioningPair pair = (JunosProvisioningPair) setIter.next();
                    addObjectToFilter(listName, pair.getObject(), sap, installContext);
                }
                return;
            }
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append("Attaching interface to filter: ").append(newListName).toString());
            }
            // No list yet but an equal set exists: the interface just attaches to it and adds one
            // use.
            attachFilter(newListName, sap, installContext);
            acquireFilter(newListName);
            return;
        }
        if (newListName == null) {
            if (shared) {
                if (debugLog.isActive()) {
                    debugLog.println("Old filter is being used by others, create new filter for this interface");
                }
                // The current list is shared and no list matches: counters are captured, this
                // interface releases the old list, and a new list gets the old and new objects
                // together.
                attachAccounting(oldListName, sap, installContext);
                releaseFilter(oldListName);
                String listName = table.createList();
                st.putNameSet(listName, combinedSet);
                acquireFilter(listName);
                attachFilter(listName, sap, installContext);
                Iterator setIter2 = objList.iterator();
                while (setIter2.hasNext()) {
                    JunosProvisioningPair pair3 = (JunosProvisioningPair) setIter2.next();
                    addObjectToFilter(listName, pair3.getObject(), sap, installContext);
                }
                return;
            }
            if (debugLog.isActive()) {
                debugLog.println("Modify existing filter");
            }
            // The current list is not shared: it is edited in place. Ids from the old list are
            // already in filterSet and are skipped, so only the requested objects are inserted
            // before the set is stored back under the same name.
            HashSet filterSet = (HashSet) st.removeNameSet(oldListName);
            Iterator setIter = objList.iterator();
            Set addedPerSap = new HashSet();
            while (setIter.hasNext()) {
                JunosProvisioningPair pair2 = (JunosProvisioningPair) setIter.next();
                if (filterSet.add(pair2.getId())) {
                    addObjectToFilter(oldListName, pair2.getObject(), sap, installContext);
                    addedPerSap.add(pair2.getId());
                }
            }
            st.putNameSet(oldListName, filterSet);
            return;
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Switching filters from ").append(oldListName).append(" to ").append(newListName).toString());
        }
        // Switching to an existing list: counters are captured into the context while the old list
        // is still attached, then the attachment and the counts move to the new list.
        attachAccounting(oldListName, sap, installContext);
        attachFilter(newListName, sap, installContext);
        releaseFilter(oldListName);
        acquireFilter(newListName);
        if (!shared) {
            if (debugLog.isActive()) {
                debugLog.println("Old filter is no longer needed");
            }
            // shared was read before this interface released its use, so a list used only here is
            // removed from state and from the router.
            removeFilter(oldListName, role, installContext);
        }
    }

    private final void attachAccounting(String removedList, AbstractJunosServiceActivationPoint sap, JunosInstallationContext installContext) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        try {
            // The set looked up here is not used; counters come from the accounting ids in the
            // SAP's point set.
            st.getSetForName(removedList);
            Set entries = (HashSet) st.getPointSet(sap);
            if (entries != null) {
                Iterator iter = entries.iterator();
                while (iter.hasNext()) {
                    FirewallFilterCounterId id2 = (FirewallFilterCounterId) iter.next();
                    if (id2 != null) {
                        // Each accounting id is queried separately through a provisioning set that
                        // holds only that id. Null ids and null results are skipped.
                        JunosProvisioningSet prov = new JunosProvisioningSet();
                        prov.setAccountingId(getRole(), id2);
                        AccountingData2 accntData = getRegistry().routerDriver.getAccounting(sap, prov, null);
                        if (accntData != null) {
                            installContext.addAccountingEntry(id2, accntData);
                        }
                    }
                }
            }
        } catch (RouterException exc) {
            // A RouterException ends the loop, so ids after the failing one get no accounting
            // entry; the install itself goes on.
            errorLog.println("RouterException occured while obtaining accounting data from the router", exc);
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public void invalidate(JunosProvisioningId id) {
        // Precondition: recoverState must have started a synchronization phase.
        if (this.pendingIds == null) {
            throw new IllegalStateException("Not in synchronization phase");
        }
        this.pendingIds.add(id);
        RefCounter count = (RefCounter) this.refCounters.get(id);
        // An id that retrieve never counted is recorded as pending and otherwise ignored, whether
        // or not debug logging is on.
        if (count == null) {
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append("Invalidating id: ").append(id).append(" that was never retrieved in the first place").toString());
                return;
            }
            return;
        }
        count.decrement();
        // When the last retrieve hit is balanced, the id leaves syncedIds, so cleanupInvalid will
        // treat it as stale rather than confirmed.
        if (count.count == 0) {
            this.syncedIds.remove(id);
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public void recoverState(EmbeddedObjectProvider objectProvider) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        // The first call in a phase creates the phase fields. knownAttachments is kept when
        // createAttachments already filled it, and initMaps clears the maps from any earlier
        // phase.
        if (this.filterKeys == null) {
            this.filterKeys = new HashMap();
            this.syncedIds = new LinkedHashSet();
            this.confirmedIds = new LinkedHashSet();
            this.pendingIds = new LinkedHashSet();
            this.confirmedNames = new LinkedHashSet();
            initMaps();
            if (this.knownAttachments == null) {
                this.knownAttachments = new HashSet();
            }
        }
        Role role = getRole();
        // The provider returns, per list key in the role's namespace, the elements read from the
        // router.
        Map objectsFound = objectProvider.getEmbeddedObjects(role.getNamespace());
        Iterator it = objectsFound.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            getRegistry().noteId(key);
            Set set = new HashSet();
            List elemList = (List) entry.getValue();
            Iterator iter = elemList.iterator();
            while (iter.hasNext()) {
                Element elem = (Element) iter.next();
                try {
                    // Each element is parsed into an object. A parse failure is logged and only
                    // that element is skipped.
                    JunosProvisioningObject obj = JPOFactory.getInstance().fromElement(getRegistry().getIdChecker(), role, elem);
                    JunosProvisioningId id = new JunosProvisioningId(new StringBuffer().append(role.getNamespace()).append('#').append(key).append('|').append(obj.getTag()).toString(), obj.getName());
                    // Objects without a name are neither adopted nor reported pending.
                    if (obj.getName() != null) {
                        // An object in a list that no interface references is reported pending
                        // under its node id. Objects in referenced lists are adopted under an
                        // empty-namespace id and mapped to their key.
                        if (!this.knownAttachments.contains(key)) {
                            getRegistry().addPendingId(id);
                        } else {
                            JunosProvisioningId id2 = new JunosProvisioningId("", obj.getName());
                            this.filterKeys.put(id2, key);
                            getRegistry().noteId(id.getInstanceId());
                            set.add(id2);
                            st.putIdObject(id2, obj);
                        }
                    }
                } catch (SMCException exc) {
                    errorLog.println(new StringBuffer().append("Unable to recover provisioning object in namespace ").append(role.getNamespace()).append(" inside list ").append(key).append(" due to ").append(exc).append(": retrieved element=").append(elem).toString());
                }
            }
            // A key that yielded any adopted object is registered with its set. If another list
            // name already held an equal set, that name is remembered in recoveredSets. A key with
            // no adopted objects is reported pending as a whole list, in the same (namespace,
            // list) form that removeFilter uses.
            if (this.filterKeys.containsValue(key)) {
                String name = st.getNameForSet(set);
                if (name != null) {
                    this.recoveredSets.put(name, set);
                }
                st.putNameSet(key, set);
            } else {
                getRegistry().addPendingId(new JunosProvisioningId(role.getNamespace(), key));
            }
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public void remove(List confObjects, JunosInstallationContext installContext) {
        InterfaceInfo iface = getRegistry().getWorkingPolicy().getItem(installContext.getClassificationContext().getInterfaceName());
        AbstractJunosServiceActivationPoint sap = (AbstractJunosServiceActivationPoint) installContext.getActivationPoint();
        removeObjects(confObjects, installContext, iface, sap, false);
    }

    private final void removeObjects(List confObjects, JunosInstallationContext installContext, InterfaceInfo iface, AbstractJunosServiceActivationPoint sap, boolean synchronizing) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        PrecedenceListRegistry table = getRegistry().getWorkingTable();
        Role role = getRole();
        // Precondition: the interface must have a list under its first attachment key; a null name
        // ends in an AssertionError.
        String listName = (String) iface.attributes.get(role.getAttachment().get(0));
        if (listName == null) {
            throw new AssertionError(new StringBuffer().append("Unknown precedence list ").append(listName).toString());
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Removing ").append(confObjects).append("from interface ").append(iface.getName()).toString());
        }
        HashSet idSet = new HashSet();
        Iterator iter = confObjects.iterator();
        while (iter.hasNext()) {
            JunosProvisioningPair pair = (JunosProvisioningPair) iter.next();
            idSet.add(pair.getId());
        }
        // The accounting id recorded for exactly the removed id set is dropped from the SAP's
        // point set, and an empty point set is removed entirely.
        FirewallFilterCounterId acctId = st.getSetEntry(idSet);
        HashSet entries = (HashSet) st.getPointSet(installContext.getActivationPoint());
        if (entries != null) {
            entries.remove(acctId);
            if (entries.isEmpty()) {
                st.removePointSet(installContext.getActivationPoint());
            }
        }
        // During synchronization the stale ids were never acquired, so releasing them here would
        // unbalance their counters.
        if (!synchronizing) {
            releaseIds(idSet);
        }
        PrecedenceList list = table.getList(listName);
        // remaining holds the current list's objects minus the pairs being removed. An empty
        // result means the interface needs no filter.
        Collection remaining = diffObjects(confObjects, (ArrayList) list.getObjects());
        boolean empty = remaining.isEmpty();
        RefCounter counter = st.getFilter(listName);
        if (counter == null) {
            throw new AssertionError(new StringBuffer().append("No entry in filterCount for this list: ").append(listName).toString());
        }
        boolean shared = counter.isShared();
        // If no objects remain and the list is shared, the interface only detaches and gives up
        // its use; the list stays for the others.
        if (empty && shared) {
            if (debugLog.isActive()) {
                debugLog.println("This interface no longer needs a filter");
            }
            detachAttachments(iface, sap, role, installContext);
            releaseFilter(listName);
            return;
        }
        // If no objects remain and nobody else uses the list, it is removed from state and from
        // the router, and the interface is detached.
        if (empty && !shared) {
            if (debugLog.isActive()) {
                debugLog.println("This interface no longer needs a filter and the filter is no longer being used");
            }
            removeFilter(listName, role, installContext);
            detachAttachments(iface, sap, role, installContext);
            return;
        }
        Iterator remainingIter = remaining.iterator();
        Set remainingIds = new HashSet();
        while (remainingIter.hasNext()) {
            remainingIds.add(((JunosProvisioningPair) remainingIter.next()).getId());
        }
        // If some existing list holds exactly the remaining ids, the interface switches to it. The
        // old list is then released if shared, or removed if this interface was its only user.
        String newListName = st.getNameForSet(remainingIds);
        if (newListName != null) {
            if (debugLog.isActive()) {
                debugLog.println(new StringBuffer().append("Switching filters to : ").append(newListName).toString());
            }
            attachAccounting(listName, sap, installContext);
            attachFilter(newListName, sap, installContext);
            acquireFilter(newListName);
            if (shared) {
                releaseFilter(listName);
            } else {
                if (debugLog.isActive()) {
                    debugLog.println(new StringBuffer().append("Filter: ").append(listName).append(" is no longer needed").toString());
                }
                removeFilter(listName, role, installContext);
            }
            return;
        }
        // If the list is shared and nothing matches, a new list is built from the remaining
        // objects. attachAccounting reads only the SAP's point set, so running it after the
        // release does not change its result.
        if (shared) {
            if (debugLog.isActive()) {
                debugLog.println("Need to create a new filter for this interface");
            }
            releaseFilter(listName);
            attachAccounting(listName, sap, installContext);
            String createdList = table.createList();
            st.putNameSet(createdList, remainingIds);
            Iterator pairIter = remaining.iterator();
            while (pairIter.hasNext()) {
                JunosProvisioningPair pair = (JunosProvisioningPair) pairIter.next();
                addObjectToFilter(createdList, pair.getObject(), sap, installContext);
            }
            acquireFilter(createdList);
            attachFilter(createdList, sap, installContext);
            return;
        }
        if (debugLog.isActive()) {
            debugLog.println("Modify the current filter");
        }
        // A list used only by this interface is edited in place, taking out just the removed
        // objects.
        detachObjects(listName, (ArrayList) confObjects, list, installContext);
    }

    private final void releaseFilter(String name) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        // Precondition: the list must have a counter. Reaching zero does not delete anything;
        // callers call removeFilter themselves.
        RefCounter count = st.getFilter(name);
        if (count == null) {
            throw new AssertionError(new StringBuffer().append("No counter for filter: ").append(name).toString());
        }
        count.decrement();
    }

    private final void acquireFilter(String name) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        // The first use of a name creates its counter, and later uses increment it. This pairs
        // with releaseFilter.
        RefCounter count = st.getFilter(name);
        if (count == null) {
            st.putFilter(name, new RefCounter());
        } else {
            count.increment();
        }
    }

    /**
     * Counts, per object id, the installs that hold it. This pairs with releaseIds.
     */
    private final void acquireIds(Set set) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            JunosProvisioningId id = (JunosProvisioningId) iter.next();
            RefCounter count = st.getFilterById(id);
            if (count == null) {
                st.putFilterById(id, new RefCounter());
            } else {
                count.increment();
            }
        }
    }

    /**
     * When an id's count reaches zero, its object and counter are forgotten. If any id in the set
     * was dropped, the accounting entry for the whole set is removed. For example, with {a,b}, a
     * at zero and b above it, a is forgotten and the {a,b} entry goes.
     */
    private final void releaseIds(Set set) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        boolean itemsDeleted = false;
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            JunosProvisioningId id = (JunosProvisioningId) iter.next();
            RefCounter count = st.getFilterById(id);
            if (count == null) {
                // Releasing an id that was never acquired is treated as a broken invariant.
                throw new AssertionError(new StringBuffer().append("Id: ").append(id).append("has no counter").toString());
            }
            count.decrement();
            if (count.count == 0) {
                itemsDeleted = true;
                st.removeObjectForId(id);
                st.removeFilterById(id);
            }
        }
        if (itemsDeleted) {
            st.removeSetEntry(set);
        }
    }

    private final void detachObjects(String listName, ArrayList objList, PrecedenceList precList, JunosInstallationContext installContext) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        // The list's id set is taken out and stored back after editing, so it never holds ids
        // whose nodes were removed.
        HashSet filterSet = (HashSet) st.removeNameSet(listName);
        HashSet removedIds = new HashSet();
        Iterator iter = objList.iterator();
        while (iter.hasNext()) {
            JunosProvisioningPair pair = (JunosProvisioningPair) iter.next();
            JunosProvisioningObject obj = pair.getObject();
            JunosProvisioningId id = (JunosProvisioningId) pair.getId();
            // The node id is rebuilt in the same form that addObjectToFilter used, so
            // precList.remove finds the entry and the router operation targets the same element.
            JunosProvisioningId nodeId = new JunosProvisioningId(new StringBuffer().append(getRole().getNamespace()).append('#').append(listName).append('|').append(obj.getTag()).toString(), id.getInstanceId());
            precList.remove(nodeId);
            filterSet.remove(id);
            removedIds.add(id);
            installContext.addAddition(new MergeConfigOperation(new net.jalnero.smgt.sae.router.junos.ProvisioningElement(nodeId)));
        }
        st.putNameSet(listName, filterSet);
    }

    private final void removeFilter(String listName, Role role, JunosInstallationContext installContext) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        PrecedenceListRegistry listTable = getRegistry().getWorkingTable();
        // Removes the list's id set, use counter and precedence list, then queues a merge
        // operation on the element named by (namespace, list name).
        st.removeNameSet(listName);
        st.removeFilter(listName);
        listTable.removeList(listName);
        installContext.addAddition(new MergeConfigOperation(new net.jalnero.smgt.sae.router.junos.ProvisioningElement(new JunosProvisioningId(role.getNamespace(), listName))));
    }

    private final void detachAttachments(InterfaceInfo iface, AbstractJunosServiceActivationPoint sap, Role role, JunosInstallationContext installContext) {
        // Drops every attachment key of the role from the interface, so a later install sees no
        // filter attached. A merge operation is queued for each "identifier|attachment" path, the
        // same paths attachFilter set.
        iface.attributes.keySet().removeAll(role.getAttachment());
        Iterator iter = role.getAttachment().iterator();
        while (iter.hasNext()) {
            installContext.addAddition(new MergeConfigOperation(new ElementPathBuilder(new StringBuffer().append(sap.getIdentifier()).append('|').append(iter.next()).toString())));
        }
    }

    /**
     * Pairs are built only for current objects that have a registered id, and then the given pairs
     * are subtracted. The result is a HashSet, so list order is not kept.
     */
    private final Collection diffObjects(List confObjects, ArrayList curObjs) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        Set curSet = new HashSet();
        Iterator iter = curObjs.iterator();
        while (iter.hasNext()) {
            JunosProvisioningObject obj = (JunosProvisioningObject) iter.next();
            JunosProvisioningId id = st.getObjectId(obj);
            if (id != null) {
                curSet.add(new JunosProvisioningPair(id, obj, obj.getWeight()));
            }
        }
        Iterator iter2 = confObjects.iterator();
        while (iter2.hasNext()) {
            curSet.remove((JunosProvisioningPair) iter2.next());
        }
        return curSet;
    }

    /**
     * During synchronization, returns the recovered object for an id only when the interface's
     * current list contains it. Each hit is counted in refCounters, so the later confirm or
     * invalidate can balance it. When toJPO is false, it returns null and changes nothing.
     */
    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public JunosProvisioningObject retrieve(AbstractJunosServiceActivationPoint sap, JunosProvisioningId id, boolean toJPO) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        if (!toJPO) {
            return null;
        }
        if (this.syncedIds == null) {
            throw new IllegalStateException("Not in synchronization phase");
        }
        if (debugLog.isActive()) {
            debugLog.println(new StringBuffer().append("Retrieving object for id: ").append(id).toString());
        }
        // The interface's list is read from the first attachment key, as in install and remove.
        String listName = (String) getRegistry().getWorkingPolicy().getItem(sap.getICC().getInterfaceName()).attributes.get(getRole().getAttachment().get(0));
        Set set = st.getSetForName(listName);
        // When the list has a registered set, only that set is consulted; an id not in it returns
        // null without checking recoveredSets.
        if (set != null) {
            if (set.contains(id)) {
                RefCounter count = (RefCounter) this.refCounters.get(id);
                if (count == null) {
                    this.syncedIds.add(id);
                    RefCounter newCount = new RefCounter();
                    this.refCounters.put(id, newCount);
                } else {
                    count.increment();
                }
                return st.getIdObject(id);
            }
            return null;
        }
        // The fallback is for a list name with no registered set: ids of a recovered set that
        // equalled it still count as hits.
        Set recovered = (Set) this.recoveredSets.get(listName);
        if (recovered != null && recovered.contains(id)) {
            RefCounter count = (RefCounter) this.refCounters.get(id);
            if (count == null) {
                this.syncedIds.add(id);
                count = new RefCounter();
                this.refCounters.put(id, count);
            } else {
                count.increment();
            }
            return st.getIdObject(id);
        }
        return null;
    }

    public void cleanupInvalid(JunosInstallationContext installContext) {
        PolicyStateTables st = getRegistry().getWorkingRegistry();
        PrecedenceListRegistry table = getRegistry().getWorkingTable();
        if (this.syncedIds == null) {
            throw new IllegalStateException("Not in synchronization phase");
        }
        // rebuild precedence lists that were recovered from the router but are not yet registered
        MapIterator mapIter = st.nameSetIterator();
        while (mapIter.hasNext()) {
            String listName = (String) mapIter.next();
            Set idSet = (Set) mapIter.getValue();
            if (table.getList(listName) == null) {
                PrecedenceList list = new PrecedenceList();
                Iterator idIter = idSet.iterator();
                while (idIter.hasNext()) {
                    JunosProvisioningId id = (JunosProvisioningId) idIter.next();
                    JunosProvisioningObject obj = st.getIdObject(id);
                    if (obj != null) {
                        // Registers object-to-id lookups so that install and diffObjects can map
                        // these objects back to their ids later.
                        st.putObjectId(obj, id);
                        list.insert(obj, new JunosProvisioningId(new StringBuffer().append(getRole().getNamespace()).append('#').append(listName).append('|').append(obj.getTag()).toString(), obj.getName()));
                    }
                }
                table.addList(listName, list);
            }
        }
        // For each interface, active ids are gathered from the interface session's provisioning
        // set and from every service session of each user session on its PAPs. Accounting ids
        // found there are recorded again in point sets and set entries.
        Iterator ifaceIter = getRegistry().getEntries().iterator();
        while (ifaceIter.hasNext()) {
            String ifaceName = (String) ifaceIter.next();
            InterfaceInfo iface = getRegistry().getWorkingPolicy().getItem(ifaceName);
            // The SAP is fetched through the router driver with a null second argument, as
            // attachAccounting does for accounting.
            AbstractJunosServiceActivationPoint sap = (AbstractJunosServiceActivationPoint) getRegistry().routerDriver.getSAP(ifaceName, null);
            JunosProvisioningSet provSet = (JunosProvisioningSet) sap.getInterfaceSession().getProvisioningSet();
            Set activeIds = new HashSet();
            HashMap activePairs = new HashMap();
            if (provSet != null) {
                List roleObjects = provSet.getProvisioningObjectsforRole(getRole());
                if (roleObjects != null) {
                    Iterator pairIter = roleObjects.iterator();
                    while (pairIter.hasNext()) {
                        JunosProvisioningPair pair = (JunosProvisioningPair) pairIter.next();
                        activeIds.add(pair.getId());
                        activePairs.put(pair.getId(), pair);
                    }
                    FirewallFilterCounterId acctId = (FirewallFilterCounterId) provSet.getAccountingIdforRole(getRole());
                    if (acctId != null) {
                        HashSet entries = (HashSet) st.getPointSet(sap);
                        if (entries == null) {
                            entries = new HashSet();
                            st.putPointSet(sap, entries);
                        }
                        entries.add(acctId);
                        st.putSetEntry(activeIds, acctId);
                    }
                }
            }
            Iterator papIter = getRegistry().routerDriver.getPAPs(ifaceName).iterator();
            while (papIter.hasNext()) {
                SapLciBinding pap = (SapLciBinding) papIter.next();
                // PAPs without a user session are skipped, so their objects do not count as
                // active.
                UserSession userSession = UserManager.getInstance().getNoRestore(pap);
                if (userSession == null) {
                    if (debugLog.isActive()) {
                        debugLog.println(new StringBuffer().append("Did not find user session for PAP ").append(pap).append(": skipping").toString());
                    }
                    continue;
                }
                Iterator sessionIter = userSession.getAllServiceSessions().iterator();
                while (sessionIter.hasNext()) {
                    ServiceSession session = (ServiceSession) sessionIter.next();
                    JunosProvisioningSet sessionSet = (JunosProvisioningSet) session.getProvisioningSet();
                    if (sessionSet == null) {
                        continue;
                    }
                    List roleObjects = sessionSet.getProvisioningObjectsforRole(getRole());
                    if (roleObjects != null) {
                        Set sessionIds = new HashSet();
                        Iterator pairIter = roleObjects.iterator();
                        while (pairIter.hasNext()) {
                            JunosProvisioningPair pair = (JunosProvisioningPair) pairIter.next();
                            activeIds.add(pair.getId());
                            activePairs.put(pair.getId(), pair);
                            sessionIds.add(pair.getId());
                        }
                        FirewallFilterCounterId acctId = (FirewallFilterCounterId) sessionSet.getAccountingIdforRole(getRole());
                        if (acctId != null) {
                            HashSet entries = (HashSet) st.getPointSet(pap.getSap());
                            if (entries == null) {
                                entries = new HashSet();
                                st.putPointSet(pap.getSap(), entries);
                            }
                            entries.add(acctId);
                            st.putSetEntry(sessionIds, acctId);
                        }
                    }
                }
            }
            Role role = getRole();
            Iterator attachIter = role.getAttachment().iterator();
            // Each id in an attached list is handled in one of three ways. If it is active, known
            // and still synced, it is confirmed: its sync count is decremented, and the list and
            // node are marked provisioned once per phase. If it is active but known without being
            // synced, or not active at all, it is stale. If it is active but has no object, it is
            // skipped.
            while (attachIter.hasNext()) {
                String attachment = (String) attachIter.next();
                String listName = (String) iface.attributes.get(attachment);
                if (listName != null) {
                    List staleObjects = new ArrayList();
                    Set filterIds = st.getSetForName(listName);
                    if (filterIds != null) {
                        HashSet confirmed = new HashSet();
                        Iterator idIter = filterIds.iterator();
                        while (idIter.hasNext()) {
                            JunosProvisioningId id = (JunosProvisioningId) idIter.next();
                            if (activeIds.contains(id)) {
                                // Matched ids leave activeIds, so the ids still in it are those
                                // not found in the interface's list.
                                activeIds.remove(id);
                                JunosProvisioningObject obj = st.getIdObject(id);
                                if (obj != null) {
                                    if (this.syncedIds.contains(id)) {
                                        RefCounter count = (RefCounter) this.refCounters.get(id);
                                        if (count == null) {
                                            throw new AssertionError(new StringBuffer().append("no Sync RefCounter for : ").append(id).toString());
                                        }
                                        count.decrement();
                                        if (count.count == 0) {
                                            this.syncedIds.remove(id);
                                        }
                                        confirmed.add(id);
                                        if (!this.confirmedNames.contains(listName)) {
                                            if (debugLog.isActive()) {
                                                debugLog.println(new StringBuffer().append("Adding ").append(listName).append(" to the confirmedList").toString());
                                            }
                                            this.confirmedNames.add(listName);
                                            getRegistry().markProvisioned(new JunosProvisioningId(getRole().getNamespace(), listName));
                                        }
                                        JunosProvisioningId nodeId = new JunosProvisioningId(new StringBuffer().append(getRole().getNamespace()).append('#').append(listName).append('|').append(obj.getTag()).toString(), id.getInstanceId());
                                        if (!this.confirmedIds.contains(nodeId)) {
                                            if (debugLog.isActive()) {
                                                debugLog.println(new StringBuffer().append("adding ").append(nodeId).append("to the confirmedIds").toString());
                                            }
                                            this.confirmedIds.add(nodeId);
                                            if (debugLog.isActive()) {
                                                debugLog.println(new StringBuffer().append("Validating: ").append(nodeId).toString());
                                            }
                                            getRegistry().markProvisioned(nodeId);
                                        }
                                        continue;
                                    }
                                    JunosProvisioningObject obj2 = st.getIdObject(id);
                                    staleObjects.add(new JunosProvisioningPair(id, obj2, obj2.getWeight()));
                                }
                                continue;
                            }
                            JunosProvisioningObject obj = st.getIdObject(id);
                            staleObjects.add(new JunosProvisioningPair(id, obj, obj.getWeight()));
                        }
                        // Confirmed ids regain install counts, since the sessions found above
                        // still hold them.
                        acquireIds(confirmed);
                        if (!staleObjects.isEmpty()) {
                            // Stale objects are removed through the synchronizing path, which
                            // leaves their uncounted install counters alone.
                            removeObjects(staleObjects, installContext, iface, sap, true);
                        }
                        continue;
                    }
                    // A referenced list with no id set is dropped from the interface and deleted
                    // once no interface uses it. The interface then attaches to a list whose set
                    // equals its active ids, if one exists.
                    detachAttachments(iface, sap, getRole(), installContext);
                    releaseFilter(listName);
                    if (st.getFilter(listName).count == 0) {
                        removeFilter(listName, role, installContext);
                    }
                    String matchingList = st.getNameForSet(activeIds);
                    if (matchingList != null) {
                        attachFilter(matchingList, sap, installContext);
                        acquireFilter(matchingList);
                    }
                }
            }
        }
        // Ends the phase. retrieve, invalidate and cleanupInvalid will throw until recoverState
        // runs again, and knownAttachments must be rebuilt by createAttachments first.
        this.confirmedNames = null;
        this.syncedIds = null;
        this.filterKeys = null;
        this.knownAttachments = null;
        this.recoveredSets = null;
        this.confirmedIds = null;
        this.pendingIds = null;
        this.refCounters = null;
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    public void createAttachments(InterfaceInfo iface) {
        // Interfaces without a service element have nothing to read.
        if (iface.service == null) {
            return;
        }
        if (this.knownAttachments == null) {
            this.knownAttachments = new HashSet();
        }
        Iterator names = getRole().getAttachment().iterator();
        while (names.hasNext()) {
            String attachment = (String) names.next();
            // The last segment of an attachment path is the tag searched for, and checkParent
            // matches the rest against the element's ancestors. For example, "x|y|z" searches for
            // "z" elements under the path x, y.
            String[] pathArray = attachment.split("\\|");
            String tagName = pathArray[pathArray.length - 1];
            NodeList resultList = iface.service.getElementsByTagName(tagName);
            for (int i = 0; i < resultList.getLength(); i++) {
                Element element = (Element) resultList.item(i);
                if (DOMUtil.checkParent(element, pathArray)) {
                    // The element's first child text is the list name. Each match adds a use, but
                    // when several elements match, only the last name stays in the attributes.
                    String value = element.getFirstChild().getNodeValue();
                    iface.attributes.put(attachment, value);
                    acquireFilter(value);
                    this.knownAttachments.add(value);
                }
            }
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    void reconcile() {
        // Every registered list is asked to reorder itself; null entries are skipped.
        PrecedenceListRegistry reg = getRegistry().getWorkingTable();
        Iterator it = reg.iterateLists();
        while (it.hasNext()) {
            PrecedenceList list = (PrecedenceList) it.next();
            if (list != null) {
                list.reorder();
            }
        }
    }

    @Override // net.jalnero.smgt.sae.router.junos.state.StateHandler
    protected void bind(Role role, JunosStateManager cntx) {
        // Only delegates to the superclass binding.
        super.bind(role, cntx);
    }

    protected Object clone() {
        // Returns the superclass copy typed as this class.
        return (EmbeddedPrecedenceProcessor) super.clone();
    }

    private final void initMaps() {
        // Replaces both maps, discarding any counts from an earlier phase.
        this.recoveredSets = new HashMap();
        this.refCounters = new HashMap();
    }

    /**
     * recoveredSets and refCounters are created here and again when recoverState starts a phase.
     */
    public EmbeddedPrecedenceProcessor() {
        initMaps();
    }
}
