/*
 * Lets SAPs share JunosE policy lists on top of PolicyListAugmentingProcessor. installObjects,
 * remove and replaceObjects each copy the SAP's current list, edit the copy, and pass it to
 * policyListTable.addObject, which reports whether an equal list is already installed. The SAP is
 * then attached to that existing list or to a newly written one; when the old list is unshared,
 * the superclass edits it in place instead. Old lists whose reference count reaches zero are
 * queued in unreferencedIds, and collectGarbage writes out their atoms with help from
 * SharingListener. initialize must run first, because it decides whether sharing is on and then
 * replaces policyListTable; with sharing off, installObjects, remove and replaceObjects delegate
 * to the superclass.
 */
package net.jalnero.smgt.sae.router.junose.state;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAttachmentEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.junose.AbstractRouterDriver;
import net.jalnero.smgt.sae.router.junose.InterfaceContext;

class PolicyListSharingProcessor extends PolicyListAugmentingProcessor
{
    /**
     * Both writers use the same log name, at levels 10 and 50. traceLog carries the step-by-step
     * tracing and is checked with isActive, so messages are built only when it is on. verboseLog
     * is used only for roles without an attachment point.
     */
    private static LogWriter traceLog = LogWriter.getLogWriter
            ( "PolicyListSharingProcessor", (byte) 10 );
    private static LogWriter verboseLog = LogWriter.getLogWriter
            ( "PolicyListSharingProcessor", (byte) 50 );
    
    /**
     * Set by initialize from the SharedContext setting; initState leaves it false until then.
     */
    private boolean sharingDisabled ;
    /**
     * IDs of policy lists whose reference count was seen at zero, kept in insertion order.
     * installObjects, remove, replaceObjects and SharingListener.onAtomUpdated fill it;
     * collectGarbage takes entries out one by one.
     */
    private Set unreferencedIds ;
    /**
     * Created by initialize only when sharing is enabled and handed to the replacement
     * policyListTable; otherwise it stays null. collectGarbage, which uses it, is reached only on
     * the sharing paths.
     */
    private SharingListener sharingListener ;
    
    /**
     * Attaches the role's rules to the SAP through a policy list holding its current rule sets
     * plus the given ones, reusing an equal installed list when one exists.
     */
    public void installObjects(JunoseRole role, List rules, Transaction tx, InterfaceServiceActivationPoint ctx) throws RouterException
    {
        if ( sharingDisabled )
        {
            super.installObjects(role, rules, tx, ctx) ;
            return ;
        }
        // A role without an attachment point gets nothing installed: the method logs and returns
        // instead of failing.
        if ( role.getAttachmentPoint() == null )
        {
            verboseLog.println
                    ( new StringBuffer("Ignoring group with role ").append(role)
                    .append(" since it does not specify an attachment point").toString() );
            return ;
        }
        // A non-null id means the SAP already has a list for this role. A count above one on its
        // atom means other SAPs reference the same list, which decides below whether it may be
        // edited in place.
        JunosEProvisioningId id = findPolicyListId(role, ctx);
        RuleSetList pl ;
        Atom atom ;
        boolean shared = false ;
        if ( id != null )
        {
            atom = policyListTable.findAtom(id) ;
            pl = (RuleSetList)atom.getJunosePO() ;
            shared = atom.getRefCount() > 1 ;
            if ( traceLog.isActive() )
                traceLog.println(new StringBuffer("Found policy list; ID=")
                                .append(id).append(", pl=").append(pl).toString() );
            // Edits go to a copy so the list other SAPs reference stays unchanged while policyListTable
            // looks for an equal list.
            pl = pl.copy() ;
        }
        else
        {
            atom = null ;
            if ( traceLog.isActive() )
                traceLog.println
                ( new StringBuffer("Did not find policy list for role ")
                    .append(role).append(": creating new").toString() );
            // With no existing list, the template starts empty, typed for the SAP's target
            // interface.
            pl = new RuleSetList(getTargetInterfaceType(ctx)) ;
        }
        // Each pair's ID and accounting flag are added to the template. A null result means the
        // list refused the reference, and the install fails with RouterException before anything
        // is written.
        for ( Iterator iter = rules.iterator() ; iter.hasNext() ; )
        {
            JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)iter.next() ;
            JunoseIpRuleSetEntry re = pl.addRuleSet
                    ( (JunosEProvisioningId)p.getId(), p.isAccounting() ) ;
            if ( re == null )
                throw new RouterException
                        ( new StringBuffer("Policy list ")
                        .append(id).append(" did not accept a reference to rule ")
                        .append(p.getObject()).append(" with accounting = ")
                        .append(p.isAccounting()).toString() );
        }
        if ( traceLog.isActive() )
            traceLog.println("Added rules' references to template policy list");
        // List writes go into tx's secondary transaction, which is created and targeted at the
        // SAP's interface context when tx has none yet; dbTx is the same transaction under another
        // name.
        Transaction ruleTx = tx.getSecondary() ;
        if ( ruleTx == null )
        {
            ruleTx = getStateMachine().beginSecondary(tx) ;
            ruleTx.setTarget(ctx.context) ;
        }
        Transaction dbTx = ruleTx ;
        ProvisioningPair dr ;
        // addObject searches for a list equal to the template. descriptor.isInstalled tells
        // whether such a list already exists; in that case dr.entry is the existing atom, and the
        // SAP simply shares it.
        dr = policyListTable.addObject(pl) ;
        if ( dr.descriptor.isInstalled )
        {
            // An in-memory-only list, flagged by remove for a deleted interface, must never be
            // shared by a live SAP, so matching one is an assertion failure.
            if ( ((RuleSetList)dr.entry.getJunosePO()).isFlagged() )
            {
                throw new AssertionError("try to reference inMemoryOnly policyList");
            }
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Resulting policy list is already installed: ID = ")
                        .append(dr.descriptor.provId).toString() );
            // Records the SAP's new reference on the existing atom under dbTx; no new list or rule
            // set entries are written.
            dr.entry.retainPending(dbTx) ;
        }
        else
        {
            // The old list may be edited in place only when it exists, no other SAP shares it, and
            // no reference to it is pending in ruleTx. The table is told the atom changed, and the
            // superclass then performs the install itself.
            if ( !shared && id != null && !atom.isPendingRetain(ruleTx) )
            {
                if ( traceLog.isActive() )
                    traceLog.println
                    ( new StringBuffer("Modifying non-shared policy list with ID ")
                    .append(id).append(": delegating to superclass").toString() );
                policyListTable.requireAtom(dr.entry.getJunoseId() );
                policyListTable.onAtomChanged(dr.entry);
                super.installObjects(role, rules, tx, ctx);
                return;
            }
            if ( traceLog.isActive() )
                traceLog.println
                        ( new StringBuffer("Resulting policy list not yet installed: ID = ")
                                .append(dr.descriptor.provId).toString() );
            // Otherwise the template becomes a new list whose atom is written in tx with mode 2. A
            // false return means the atom already has another writer, which cannot happen for a
            // fresh atom and is asserted.
            if ( !dr.entry.write(tx, (byte) 2) )
                throw new AssertionError
                    ( new StringBuffer("New policy list atom has previous writer: ")
                        .append(dr.entry).toString() );
        
            // The list ID comes from the provisioning ID the table assigned. Each rule set entry
            // is then registered in ruleSetTable, written in tx, and given its own assigned
            // instance ID.
            pl.setListId(
                    ((JunosEProvisioningId)dr.descriptor.provId).getInstanceIdNative() );
            
            Iterator it = pl.iterator() ;
            while ( it.hasNext() )
            {
                BaseEntry e = (BaseEntry)it.next() ;
                ProvisioningPair di = ruleSetTable.addEntry(e) ;
                if ( !di.entry.write(tx, (byte) 2) )
                    throw new AssertionError
                        ( new StringBuffer("New rule set atom has previous writer: ")
                        .append(dr.entry).toString() );
                e.setInstanceId(
                        ((JunosEProvisioningId)di.descriptor.provId).getInstanceIdNative() );
            }
            if ( traceLog.isActive() )
                traceLog.println("Added rule set entries to table");
        }
        // The chosen list, either the existing one or the new one, gets an attachment entry on the
        // SAP's interface for the role's attachment point, under dbTx.
        JunoseIpPolicyAttachmentEntry pae = new JunoseIpPolicyAttachmentEntry() ;
        pae.junoseIpPolicyAttachmentSide = role.getAttachmentPoint();
        pae.setjunoseIpPolicyAttachmentListId(dr.entry.getEntry()) ;
        InterfaceContext ifCtx = (InterfaceContext)ctx.context ;
        ifCtx.attachEntry
                ( pae, getSharedContext(), dbTx ) ;
        if ( traceLog.isActive() )
            traceLog.println
                ( new StringBuffer("Added attachment entry to interface ")
                    .append(ctx).toString() );
        // The old list's atom is looked up again and retain is called on it under dbTx. If its
        // count then reads zero, the ID is queued, but this method does not call collectGarbage
        // itself; a later remove or replaceObjects does.
        if ( id != null )
        {
            atom = policyListTable.requireAtom(id) ;
            atom.retain(dbTx) ;
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Decremented reference to old PL with ID ")
                    .append(id).append("; nref = ").append(atom.getRefCount()).toString() );
            if ( atom.getRefCount() == 0 )
                unreferencedIds.add(id) ;
        }
    }
    
    protected void remove
            ( JunoseRole role, List rules, Transaction tx, InterfaceServiceActivationPoint ctx, boolean removeRules ) throws RouterException
    {
        // canRelease on the interface context is taken to mean the interface is deleted. That
        // turns several failures below into logged no-ops and makes any resulting list in-memory
        // only.
        boolean ifDeleted = false ;
        if ( sharingDisabled )
        {
            super.remove(role, rules, tx, ctx, removeRules) ;
            return ;
        }
        InterfaceContext ifCtx = (InterfaceContext)ctx.context ;
        ifDeleted = ifCtx.canRelease() ;
        JunosEProvisioningId id = findPolicyListId(role, ctx);
        // With no list for the role, a deleted interface is ignored, while a live one is an
        // illegal state.
        if ( id == null )
        {
            if ( ifDeleted ) {
                if ( traceLog.isActive() )
                    traceLog.println
                    ( new StringBuffer("Ignoring remove group: no attachment for SAP ")
                    .append(ctx).append(" and role ").append(role)
                    .append(" on a deleted interface").toString() );
                return ;
            }
            
            throw new IllegalStateException
                    ( new StringBuffer("Unable to find policy list for SAP ")
                    .append(ctx).append(" and role ").append(role)
                    .append(": cannot remove").toString() );
        }
        Atom atom = policyListTable.findAtom(id);
        // A list missing from the table is likewise tolerated only for a deleted interface.
        if ( atom == null && ifDeleted ) {
            if ( traceLog.isActive() )
                traceLog.println
                ( new StringBuffer("Ignoring remove group: cannot get policy list ")
                .append(id).append(" on a deleted interface").toString() );
            return ;
        }
        RuleSetList origRsl = (RuleSetList)atom.getJunosePO() ;
        if ( traceLog.isActive() )
            traceLog.println(new StringBuffer("Found policy list; ID=")
                                .append(id).append(", pl=").append(origRsl).toString() );
        // Rules are removed from a copy, so the installed list, which may be shared, keeps its
        // content while the table looks for a list equal to the result.
        RuleSetList pl = origRsl.copy() ;
        
        for ( Iterator iter = rules.iterator() ; iter.hasNext() ; )
        {
            JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)iter.next() ;
            // A rule missing from the list fails the removal on a live interface; on a deleted one
            // it is only traced, and the loop continues.
            JunoseIpRuleSetEntry re = pl.removeRuleSet
                    ( (JunosEProvisioningId)p.getId(), p.isAccounting() ) ;
            if ( re == null && !ifDeleted )
                throw new RouterException
                        ( new StringBuffer("Policy list ")
                        .append(id).append(" did not contain reference to rule with ID ")
                        .append(p.getId()).append(" and accounting ")
                        .append(p.isAccounting()).toString() );
            if ( re == null && traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Policy list ").append(id)
                    .append(" did not contain reference to rule with ID ")
                    .append(p.getId()).append(" and accounting ")
                    .append(p.isAccounting()).append(": skipping removal from rule set table")
                    .append(": IF deleted").toString() );
        }
        if ( traceLog.isActive() )
            traceLog.println
                    ( new StringBuffer("Removed rules ").append(rules)
                    .append("; resulting template policy list=").append(pl).toString() );

        Transaction ruleTx = tx.getSecondary() ;
        if ( ruleTx == null )
        {
            ruleTx = getStateMachine().beginSecondary(tx) ;
            ruleTx.setTarget(ctx.context) ;
        }
        Transaction policyListTx = ruleTx ;
        policyListTx.resume() ;
        // An empty result means the SAP's list goes away. On a deleted interface the result is
        // flagged so any list created from it stays in memory only, which installObjects refuses
        // to share.
        boolean hasRules = !pl.isEmpty() ;
        if (ifDeleted)
            pl.setFlagged();
        // No lookup is made for an empty result, so dr is null; every later use of dr is guarded
        // by hasRules.
        ProvisioningPair dr = hasRules ? policyListTable.addObject(pl) : null ;
        // An equal installed list is shared when tx is not already its writer, and always on a
        // deleted interface. Example: two SAPs hold L1 with rules {A,B} and a third holds L2 with
        // {A}; removing B for one of the first two finds L2 installed, so that SAP moves to L2.
        if ( hasRules && dr.descriptor.isInstalled && (!dr.entry.isWriter(tx) || ifDeleted) )
        {
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Resulting policy list is already installed: ID = ")
                        .append(dr.descriptor.provId).toString() );
            dr.entry.retainPending(policyListTx) ;
            // When canProceed allows it and this is the atom's only reference, the count is
            // decremented and removeAttachedList is called for that list's ID on this SAP.
            if ( canProceed() && dr.entry.getRefCount() == 1 )
            {
                dr.entry.decrementRefCount();
                removeAttachedList(null, dr.entry.getJunoseId(), ctx, true);
            }
        }
        else
        {
            // A new list is needed when the old one is shared, when the equal list found is
            // installed (tx is then already its writer), or when the result's deleted flag differs
            // from the old list's; otherwise the superclass edits the unshared old list in place.
            // An empty result reaches this block only when the old count is above one, because the
            // other condition needs hasRules.
            if ( atom.getRefCount() > 1 || (hasRules && (dr.descriptor.isInstalled || ifDeleted != origRsl.isFlagged())) )
            {
                if ( hasRules )
                {
                if ( dr.descriptor.isInstalled )
                {
                    if ( traceLog.isActive() )
                        traceLog.println
                                ( new StringBuffer("Creating duplicate policy list of PL = ")
                                        .append(dr.descriptor.provId).toString() );
                    // Because tx already writes the matching list, addObjectMode(pl, true) is
                    // used, and the trace reports the result as a duplicate list.
                    policyListTable.requireAtom(dr.entry.getJunoseId() ) ;
                    dr = policyListTable.addObjectMode(pl, true) ;
                    if ( traceLog.isActive() )
                        traceLog.println
                            ( new StringBuffer("Duplicate policy list created: ID = ")
                            .append(dr.descriptor.provId).toString() );
                }
                else
                {
                    if ( traceLog.isActive() )
                        traceLog.println
                            ( new StringBuffer("Resulting policy list not yet installed: ID = ")
                                .append(dr.descriptor.provId).toString() );
                }
                if (ifDeleted
                    && traceLog.isActive())
                    traceLog.println("Since interface has been deleted, will create PL in memory only");
                // The new list and its rule sets are written in a further secondary transaction
                // under policyListTx, targeted at the shared context. Mode 5 is used for a deleted
                // interface and mode 2 otherwise.
                Transaction subTx = policyListTx.getSecondary();
                if (subTx == null)
                {
                    subTx = getStateMachine().beginSecondary(policyListTx);
                    subTx.setTarget(getSharedContext());
                }
                subTx.resume();
                if ( !dr.entry.write(subTx,(ifDeleted?
                                            (byte) 5:
                                            (byte) 2)) )
                    throw new AssertionError
                            ( new StringBuffer("New policy list atom has previous writer: ")
                                .append(dr.entry).toString() );
                
                pl.setListId(
                        ((JunosEProvisioningId)dr.descriptor.provId).getInstanceIdNative() );
                
                Iterator it = pl.iterator() ;
                while ( it.hasNext() )
                {
                    BaseEntry e = (BaseEntry)it.next() ;
                    ProvisioningPair di = ruleSetTable.addEntry(e) ;
                    if ( !di.entry.write(subTx,(ifDeleted?
                                                (byte) 5:
                                                (byte) 2)))
                        throw new AssertionError
                                ( new StringBuffer("New rule set atom has previous writer: ")
                                    .append(dr.entry).toString() );
                    e.setInstanceId(
                            ((JunosEProvisioningId)di.descriptor.provId).getInstanceIdNative() );
                }
                if ( traceLog.isActive() )
                    traceLog.println("Added rule set entries to table");
                }
            }
            else
            {
                if ( traceLog.isActive() )
                    traceLog.println
                    ( new StringBuffer("Modifying non-shared policy list with ID ")
                    .append(id).append(": delegating to superclass").toString() );
                // The old list is unshared and no new list is required. The table is told the
                // matching atom changed, and the superclass removes the rules from the existing
                // list.
                if ( hasRules )
                {
                    policyListTable.requireAtom(dr.entry.getJunoseId() );
                    policyListTable.onAtomChanged(dr.entry);
                }
                super.remove(role, rules, tx, ctx, removeRules);
                return;
            }
        }
        // Each rule is removed through the processor of the role that owns its container ID, using
        // tx; without removeRules the rule objects stay in place.
        if ( removeRules )
        {
            for ( Iterator iter = rules.iterator() ; iter.hasNext() ; )
            {
                JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)iter.next() ;
                JunosEProvisioningId rid = (JunosEProvisioningId)p.getId() ;
                JunoseRole r = getSharedContext().getRoleByOid(rid.getContainerId()) ;
                ProvisioningOperations rp = getSharedContext().getProcessor(r) ;
                rp.remove(r, rid, tx, null) ;
                if ( traceLog.isActive() )
                    traceLog.println
                        ( new StringBuffer("Removed rule with ID ").append(rid).toString() );
            }
        } else {
            if ( traceLog.isActive() )
                traceLog.println
                        ( "Skipping removal of rule objects" );
        }
        // An empty result must come from a removal that also deletes the rules. The attachment
        // entry whose list reference equals id.asPrid() is then found on the interface and
        // detached; if none is found, that is an assertion failure.
        if ( !hasRules )
        {
            if ( !removeRules)
                throw new AssertionError
                    ( new StringBuffer("PL with ID ").append(id)
                    .append(" became empty during cleanup").toString() );
            JunosEProvisioningId attId = null ;
            Iterator it = ifCtx.iterateEntries(JunoseIpPolicyAttachmentEntry.oid) ;
            while ( it.hasNext() )
            {
                JunoseIpPolicyAttachmentEntry pae = (JunoseIpPolicyAttachmentEntry)it.next() ;
                if ( ((FrwkReferenceEntry)pae.junoseIpPolicyAttachmentListIdEntRef)
                        .frwkReferenceInstance.equals(id.asPrid()) )
                {
                    attId = JunosEProvisioningId.createJunosEProvisioningId(pae.getPrid()) ;
                    break ;
                }
            }
            if ( attId == null )
                throw new AssertionError
                    ( new StringBuffer("Unable to find attachment entry for policy list with ID ")
                    .append(id).append(" when removing policy list for SAP ")
                    .append(ctx).toString() );
            ((InterfaceContext)ctx.context).detachEntry
                    ( attId, getSharedContext(), policyListTx ) ;
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Detached policy list from interface ")
                        .append(ctx).toString() );
        }
        else
        {
            // A non-empty result is attached to the interface in place of the old list, under
            // policyListTx.
            JunoseIpPolicyAttachmentEntry pae = new JunoseIpPolicyAttachmentEntry() ;
            pae.junoseIpPolicyAttachmentSide = role.getAttachmentPoint();
            pae.setjunoseIpPolicyAttachmentListId(dr.entry.getEntry()) ;
            InterfaceContext ifAtt = (InterfaceContext)ctx.context ;
            ifAtt.attachEntry
                    ( pae, getSharedContext(), policyListTx ) ;
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Added attachment entry to interface ")
                    .append(ctx).toString() );
        }
        // Releases the old list. A zero count queues its ID and runs collectGarbage at once with
        // tx; a positive count has retain called on the atom under policyListTx.
        boolean gc = false ;
        atom = policyListTable.requireAtom(id) ;
        if ( atom.getRefCount() == 0 )
        {
            unreferencedIds.add(id) ;
            gc = true ;
        }
        else
            atom.retain(policyListTx) ;
        if ( traceLog.isActive() )
            traceLog.println
                ( new StringBuffer("Decremented reference to old PL with ID ")
                .append(id).append("; nref = ").append(atom.getRefCount()).toString() );
        if ( gc )
        {
            collectGarbage(tx);
        }
    }
    
    /**
     * Drains unreferencedIds. Each ID leaves the set when visited, so IDs skipped below are not
     * retried by this call; only SharingListener.onAtomUpdated can queue them again.
     */
    private final void collectGarbage( Transaction tx )
    {
        if ( traceLog.isActive() )
            traceLog.println
                    ( new StringBuffer("Garbage collecting PLs: total = ")
                    .append(unreferencedIds.size() ).toString() );
        JunosEProvisioningId id ;
        RuleSetList pl ;
        boolean modifiedDb = false ;
        for ( Iterator iter = unreferencedIds.iterator() ; iter.hasNext() ; )
        {
            id = (JunosEProvisioningId)iter.next() ;
            Atom atom = policyListTable.findAtom(id) ;
            iter.remove() ;
            // An atom already gone from the table is skipped, and so is one whose count rose above
            // zero after it was queued.
            if ( atom == null )
            {
                if ( traceLog.isActive() )
                    traceLog.println
                        ( new StringBuffer("Skipping GC of PL ").append(id)
                            .append(": already removed by superclass").toString() );
                continue ;
            }
            if ( atom.getRefCount() > 0 )
            {
                if ( traceLog.isActive() )
                    traceLog.println
                            ( new StringBuffer("Skipping GC of PL ").append(id)
                            .append(": nref = ").append(atom.getRefCount()).toString() );
                continue ;
            }
            pl = (RuleSetList)atom.getJunosePO() ;
            // Flagged lists exist only in memory and are written with mode 6, others with mode 3;
            // their rule set atoms get the same mode.
            boolean inMemory = pl.isFlagged() ;
            // The atom is marked pending with SharingListener before the write. A later
            // onAtomUpdated for it queues the ID again, while onAtomChanged clears the mark; if
            // the write fails, the atom stays pending.
            sharingListener.onReferenced(atom);
            if ( !atom.write(tx, (inMemory?
                                   (byte) 6:
                                   (byte) 3)) )
            {
                if ( traceLog.isActive() )
                    traceLog.println
                        ( new StringBuffer("Policy list ").append(id)
                            .append(" is already being written by another transaction: skipping GC").toString() );
                continue ;
            }
            modifiedDb = true ;
            Iterator it = pl.iterator() ;
            while ( it.hasNext() )
            {
                JunoseIpRuleSetEntry re = (JunoseIpRuleSetEntry)it.next() ;
                // Each entry's rule set atom is found by its instance ID and written in the same
                // mode; a previous writer on it is an assertion failure.
                Atom ra = ruleSetTable.requireAtomByInstance(re.getInstanceId()) ;
                if ( !ra.write(tx, (inMemory?
                                      (byte) 6:
                                      (byte) 3)) )
                    throw new AssertionError
                        ( new StringBuffer("Rule set atom has previous writer: ")
                            .append(ra).append(" unable to remove").toString() );
                if ( traceLog.isActive() )
                    traceLog.println
                            ( new StringBuffer("Removed rule reference from rule set table: ")
                            .append(re).toString() );
            }
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Removed PL with ID ").append(id).toString() );
        }
        // The transaction is registered as garbage with its target's state machine only when at
        // least one list atom was written.
        if ( modifiedDb )
            tx.getTarget().getStateMachine().registerGarbage(tx) ;
    }
    
    /**
     * Reads the sharing setting from the context. The superclass sets up its tables first; only
     * when sharing is enabled is the policy list table then replaced by one that reports to
     * SharingListener.
     */
    public void initialize(JunoseRole role, ClientState sharedCtx)
    {
        super.initialize(role, sharedCtx) ;
        sharingDisabled = !((SharedContext) sharedCtx).isPlSharingEnabled() ;
        if ( !sharingDisabled )
        {
            if ( traceLog.isActive() )
                traceLog.println("Policy list sharing is enabled") ;
            sharingListener = new SharingListener() ;
            // The new table sends its atom callbacks to sharingListener.
            policyListTable = new AtomTable
                (JunoseIpPolicyListEntry.oid, false, sharingListener) ;
        }
        else
        {
            if ( traceLog.isActive() )
                traceLog.println("Policy list sharing is NOT enabled") ;
        }
    }
    
    public void replaceObjects
            ( JunoseRole role, List addRules, List removeRules,
            Transaction tx, InterfaceServiceActivationPoint ctx ) throws RouterException
    {
        if ( sharingDisabled )
        {
            super.replaceObjects(role, addRules, removeRules, tx, ctx) ;
            return ;
        }
        // Null lists count as empty, so the set arithmetic below works.
        if (addRules == null)
            addRules = Collections.EMPTY_LIST ;
        if (removeRules == null)
            removeRules = Collections.EMPTY_LIST ;
        JunosEProvisioningId id = findPolicyListId(role, ctx);
        // With no existing list, the replacement becomes a plain install, but only when nothing is
        // to be removed and the SAP's default provisioning set is empty.
        if ( id == null )
        {
            if ( removeRules.isEmpty() && ((JunoseProvisioningSet)ctx.getDefaultProvisioningSet()).isEmpty() )
            {
                if ( traceLog.isActive() )
                    traceLog.println
                            ( new StringBuffer("Did not find policy list for SAP ").append(ctx)
                            .append("with empty default PS: will install new").toString() );
                installObjects(role, addRules, tx, ctx) ;
                return ;
            }        
            throw new IllegalStateException
                    ( new StringBuffer("Unable to find policy list for SAP ")
                    .append(ctx).append(" and role ").append(role)
                    .append(": cannot replace").toString() );
        }
        Atom atom = policyListTable.findAtom(id);
        RuleSetList origRsl = (RuleSetList)atom.getJunosePO() ;
        if ( traceLog.isActive() )
            traceLog.println(new StringBuffer("Found policy list; ID=")
                                .append(id).append(", pl=").append(origRsl).toString() );
        // A list created in memory for a deleted interface is never a valid base for replacement.
        if (origRsl.isFlagged())
        {
            throw new AssertionError(new StringBuffer().append("In memory policy list ").append(id).append(" for SAP ").append(ctx).append(" is being used for rule replacement").toString());
        }
        // Rules listed on both sides cancel out. With addRules {A,B} and removeRules {B,C},
        // realAdd is {A} and realRemove is {C}; with {A} on both sides, both sets end empty and
        // change is false. LinkedHashSet keeps the callers' order.
        Set realAdd = new LinkedHashSet(addRules) ;
        realAdd.removeAll(removeRules) ;
        Set realRemove = new LinkedHashSet(removeRules) ;
        realRemove.removeAll(addRules) ;
        boolean change = true ;
        if ( realAdd.isEmpty() && realRemove.isEmpty() )
        {
            if ( traceLog.isActive() )
                traceLog.println("No change necessary: skipping replacement");
            change = false ;
        }
        RuleSetList pl = origRsl.copy() ;
        
        // remove
        for ( Iterator iter = realRemove.iterator() ; iter.hasNext() ; )
        {
            JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)iter.next() ;
            JunoseIpRuleSetEntry re = pl.removeRuleSet
                    ( (JunosEProvisioningId)p.getId(), p.isAccounting() ) ;
            if ( re == null )
                throw new RouterException
                        ( new StringBuffer("Policy list ")
                        .append(id).append(" did not contain reference to rule with ID ")
                        .append(p.getId()).append(" and accounting ")
                        .append(p.isAccounting()).toString() );
        }
        // add
        for ( Iterator iter = realAdd.iterator() ; iter.hasNext() ; )
        {
            JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)iter.next() ;
            JunoseIpRuleSetEntry re = pl.addRuleSet
                    ( (JunosEProvisioningId)p.getId(), p.isAccounting() ) ;
            if ( re == null )
                throw new RouterException
                        ( new StringBuffer("Policy list ")
                        .append(id).append(" did not accept a reference to rule ")
                        .append(p.getObject()).append(" with accounting = ")
                        .append(p.isAccounting()).toString() );
        }
        if ( change && traceLog.isActive() )
            traceLog.println
                    ( new StringBuffer("Removed rules ").append(realRemove)
                    .append(", added rules ").append(realAdd)
                    .append("; resulting template policy list=").append(pl).toString() );
        
        // policyListTx, tx's secondary and targeted at the SAP context when created here, carries
        // the retain and attachment changes; the new list atoms themselves are written in tx.
        Transaction policyListTx = tx.getSecondary() ;
        if ( policyListTx == null )
        {
            policyListTx = getStateMachine().beginSecondary(tx) ;
            policyListTx.setTarget(ctx.context) ;
        }
        boolean hasRules = !pl.isEmpty() ;

        // With no change or an empty result, no lookup is made and dr stays null; every later use
        // of dr is guarded by the same conditions.
        ProvisioningPair dr = change && hasRules ? policyListTable.addObject(pl) : null ;
        // An equal installed list that tx does not already write is simply shared.
        if ( change && hasRules && dr.descriptor.isInstalled && !dr.entry.isWriter(tx) )
        {
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Resulting policy list is already installed: ID = ")
                        .append(dr.descriptor.provId).toString() );
            dr.entry.retainPending(policyListTx) ;
        }
        else if ( change )
        {
            // A new list is needed when the old one has other references or a reference pending in
            // policyListTx, or when the equal list found is installed and tx already writes it. In
            // that last case addObjectMode(pl, true) makes a duplicate. The writes use mode 2 in
            // tx, as in installObjects.
            if ( atom.getRefCount() > 1 || atom.isPendingRetain(policyListTx) || (hasRules && dr.descriptor.isInstalled) )
            {
                if ( hasRules )
                {
                if ( dr.descriptor.isInstalled )
                {
                    if ( traceLog.isActive() )
                        traceLog.println
                                ( new StringBuffer("Creating duplicate policy list of PL = ")
                                        .append(dr.descriptor.provId).toString() );
                    policyListTable.requireAtom(dr.entry.getJunoseId() ) ;
                    dr = policyListTable.addObjectMode(pl, true) ;
                    if ( traceLog.isActive() )
                        traceLog.println
                                ( new StringBuffer("Duplicate policy list created: ID = ")
                                        .append(dr.descriptor.provId).toString() );
                }
                else
                {
                    if ( traceLog.isActive() )
                        traceLog.println
                            ( new StringBuffer("Resulting policy list not yet installed: ID = ")
                            .append(dr.descriptor.provId).toString() );
                }
                if ( !dr.entry.write(tx, (byte) 2) )
                    throw new AssertionError
                        ( new StringBuffer("New policy list atom has previous writer: ")
                            .append(dr.entry).toString() );
                
                pl.setListId(
                        ((JunosEProvisioningId)dr.descriptor.provId).getInstanceIdNative() );

                Iterator it = pl.iterator() ;
                while ( it.hasNext() )
                {
                    BaseEntry e = (BaseEntry)it.next() ;
                    ProvisioningPair di = ruleSetTable.addEntry(e) ;
                    if ( !di.entry.write(tx, (byte) 2) )
                        throw new AssertionError
                            ( new StringBuffer("New rule set atom has previous writer: ")
                                .append(dr.entry).toString() );
                    e.setInstanceId(
                            ((JunosEProvisioningId)di.descriptor.provId).getInstanceIdNative() );
                }
                if ( traceLog.isActive() )
                    traceLog.println("Added rule set entries to table");
                }
            }
            else
            {
                // Otherwise the unshared old list is edited in place by the superclass, after any
                // queued unreferenced lists are collected with tx.
                if ( traceLog.isActive() )
                    traceLog.println
                    ( new StringBuffer("Modifying non-shared policy list with ID ")
                    .append(id).append(": delegating to superclass").toString() );
                if ( hasRules )
                {
                    policyListTable.requireAtom(dr.entry.getJunoseId() );
                    policyListTable.onAtomChanged(dr.entry);
                }
                boolean gc = !unreferencedIds.isEmpty() ;
                if ( gc && traceLog.isActive() )
                    traceLog.println("Collecting unreferenced PLs");
                if ( gc )
                    collectGarbage(tx) ;
                super.replaceObjects(role, addRules, removeRules, tx, ctx);
                return;
            }
        }
        
        // Every rule in removeRules, as passed in, is removed under ruleTx, a secondary of
        // policyListTx targeted at the shared context. When change is false, this loop is the only
        // work done before the return below.
        Transaction ruleTx = policyListTx.getSecondary() ;
        if ( ruleTx == null )
        {
            ruleTx = getStateMachine().beginSecondary(policyListTx) ;
            ruleTx.setTarget(getSharedContext()) ;
        }

        // remove the rule objects of the replaced rules
        for (Iterator it = removeRules.iterator(); it.hasNext();) {
            JunoseProvisioningSet.JunoseProvisioningPair p = (JunoseProvisioningSet.JunoseProvisioningPair)it.next();
            JunosEProvisioningId rid = (JunosEProvisioningId)p.getId() ;
            JunoseRole r = getSharedContext().getRoleByOid(rid.getContainerId()) ;
            ProvisioningOperations rp = getSharedContext().getProcessor(r) ;
            rp.remove(r, rid, ruleTx, null);
            if ( traceLog.isActive() ) {
                traceLog.println
                        ( new StringBuffer("Removed rule with ID ").append(rid).toString() );
            }
        }

        // A changed non-empty list is attached in place of the old one. An empty one means the
        // attachment entry matching id.asPrid() is detached; that case is reached only when the
        // old atom was shared or pending, since the in-place branch handles the rest.
        if ( hasRules && change )
        {
            JunoseIpPolicyAttachmentEntry pae = new JunoseIpPolicyAttachmentEntry() ;
            pae.junoseIpPolicyAttachmentSide = role.getAttachmentPoint();
            pae.setjunoseIpPolicyAttachmentListId(dr.entry.getEntry()) ;
            InterfaceContext ifCtx = (InterfaceContext)ctx.context ;
            ifCtx.attachEntry
                    ( pae, getSharedContext(), policyListTx ) ;
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Added attachment entry to interface ")
                        .append(ctx).toString() );
        }
        else if ( change )
        {
            JunosEProvisioningId attId = null ;
            Iterator it = ((InterfaceContext)ctx.context).iterateEntries(JunoseIpPolicyAttachmentEntry.oid) ;
            while ( it.hasNext() )
            {
                JunoseIpPolicyAttachmentEntry pae = (JunoseIpPolicyAttachmentEntry)it.next() ;
                if ( ((FrwkReferenceEntry)pae.junoseIpPolicyAttachmentListIdEntRef)
                        .frwkReferenceInstance.equals(id.asPrid()) )
                {
                    attId = JunosEProvisioningId.createJunosEProvisioningId(pae.getPrid()) ;
                    break ;
                }
            }
            if ( attId == null )
                throw new AssertionError
                    ( new StringBuffer("Unable to find attachment entry for policy list with ID ")
                    .append(id).append(" when removing policy list for SAP ")
                    .append(ctx).toString() );
            ((InterfaceContext)ctx.context).detachEntry
                    ( attId, getSharedContext(), policyListTx ) ;
            if ( traceLog.isActive() )
                traceLog.println
                    ( new StringBuffer("Detached policy list from interface ")
                        .append(ctx).toString() );
        }
        if ( !change)
        {
            return ;
        }
        
        // As in remove, a zero count queues the old ID and runs collectGarbage, here with ruleTx;
        // otherwise retain is called on the atom under policyListTx.
        boolean gc = false ;
        atom = policyListTable.requireAtom(id) ;
        if ( atom.getRefCount() == 0 )
        {
            unreferencedIds.add(id) ;
            gc = true ;
        }
        else
            atom.retain(policyListTx) ;
        if ( traceLog.isActive() )
            traceLog.println
                ( new StringBuffer("Decremented reference to old PL with ID ")
                .append(id).append("; nref = ").append(atom.getRefCount()).toString() );
        if ( gc )
        {
            collectGarbage(ruleTx) ;
        }
    }
    
    /**
     * Rule set installs and removals that belong to a shared list are not enforced one by one;
     * they are dropped from installedRuleSets and removedRuleSets, and every SAP using such a list is
     * marked inconsistent. A rule set's tag ID is the instance of its owning list. The install
     * pass expects that list to exist; the remove pass tolerates a missing one.
     */
    public void resynchronize()
    {
        Set badPLs = new LinkedHashSet() ;
        if ( installedRuleSets != null )
        {
            for ( Iterator iter = installedRuleSets.iterator() ; iter.hasNext() ; )
            {
                Atom atom = (Atom)iter.next() ;
                
                // Example: a rule set with tag ID 7 belongs to the list atom with instance ID 7.
                // If that atom's count is 2, the rule set leaves installedRuleSets and the list's
                // ID joins badPLs.
                long lid = ((JunoseIpRuleSetEntry)atom.getEntry())
                        .getTagId().getValue() ;
                Atom pla = policyListTable.findAtomByInstance
                        (new InstanceId(lid)) ;
                if ( pla.getRefCount() > 1 )
                {
                    badPLs.add(pla.getJunoseId()) ;
                    iter.remove() ;
                    if ( traceLog.isActive() )
                        traceLog.println
                        ( new StringBuffer("Will not enforce installation of rule set ")
                        .append(atom.getJunoseId()).append(" since PL is shared").toString() );
                }
            }
        }
        if ( removedRuleSets != null )
        {
            for ( Iterator iter = removedRuleSets.iterator() ; iter.hasNext() ; )
            {
                Atom atom = (Atom)iter.next() ;
                
                long lid = ((JunoseIpRuleSetEntry)atom.getEntry())
                        .getTagId().getValue() ;
                Atom pla = policyListTable.findAtomByInstance
                        (new InstanceId(lid)) ;
                if ( pla != null && pla.getRefCount() > 1 )
                {
                    badPLs.add(pla.getJunoseId()) ;
                    iter.remove() ;
                    if ( traceLog.isActive() )
                        traceLog.println
                        ( new StringBuffer("Will not enforce removal of rule set ")
                        .append(atom.getJunoseId()).append(" since PL is shared").toString() );
                }
            }
        }
        // Marking happens before super.resynchronize, which then runs with the shared entries
        // already taken out of both sets.
        markInconsistentSaps(badPLs) ;

        super.resynchronize() ;
    }
    
    /**
     * Scans every SAP of the driver that owns the shared context and marks its interface context
     * inconsistent when any of its provisioned IDs is in badPLs. The break stops at the first
     * match, so each SAP's context is marked at most once; an empty set marks nothing but still
     * scans all SAPs.
     */
    private final void markInconsistentSaps( Set badPLs )
    {
        if ( traceLog.isActive() )
            traceLog.println
                    ( new StringBuffer("Bad policy lists: ")
                    .append(badPLs).toString() );
        AbstractRouterDriver iftab = getSharedContext().context.getOwner() ;
        for ( Iterator iter = iftab.getAllSAPs().iterator() ; iter.hasNext() ; )
        {
            InterfaceServiceActivationPoint ctx = (InterfaceServiceActivationPoint)iter.next() ;
            InterfaceContext cr = (InterfaceContext)ctx.context ;
            for ( Iterator it = cr.listProvisionedIds().iterator() ; it.hasNext() ; )
            {
                JunosEProvisioningId was = (JunosEProvisioningId)it.next() ;
                if ( badPLs.contains(was) )
                {
                    if ( traceLog.isActive() )
                        traceLog.println
                                ( new StringBuffer("Marked inconsistent: ")
                                .append(cr).toString() );
                    cr.markInconsistent() ;
                    break ;
                }
            }
        }
    }
    
    /**
     * Tracks atoms written by collectGarbage. onReferenced adds one to pendingAtoms; a later
     * onAtomUpdated removes it and queues its ID in unreferencedIds again, while onAtomChanged
     * removes it without queueing. Add and remove events are ignored.
     */
    private final class SharingListener extends AtomCallbacks
    {
        private HashSet pendingAtoms ;
        
        protected final void onAtomAdded( Atom atom ) { }
        
        protected final void onAtomRemoved( Atom atom ) { }
        
        protected final void onAtomUpdated( Atom atom )
        {
            if ( pendingAtoms.remove(atom) )
                unreferencedIds.add
                    ( atom.getJunoseId()) ;
        }
        
        protected final void onAtomChanged( Atom atom )
        {
            pendingAtoms.remove(atom) ;
        }
        
        protected final void onReferenced( Atom atom )
        {
            pendingAtoms.add(atom) ;
        }
        
        private final void initPending()
        {
            pendingAtoms = new HashSet() ;
        }
        
        private SharingListener()
        {
            initPending() ;
        }
    }
    
    /**
     * Sharing counts as enabled until initialize reads the context.
     */
    private final void initState()
    {
        sharingDisabled = false ;
        // unreferencedIds starts empty and keeps insertion order, so collectGarbage visits lists
        // in the order they were queued.
        unreferencedIds = new LinkedHashSet() ;
    }
    
    PolicyListSharingProcessor()
    {
        super() ;
        initState() ;
    }
}
