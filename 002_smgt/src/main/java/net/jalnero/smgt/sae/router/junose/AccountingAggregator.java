package net.jalnero.smgt.sae.router.junose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet;
import net.jalnero.smgt.policy.po.junose.JunoseProvisioningSet.JunoseProvisioningPair;
import net.jalnero.smgt.policy.po.junose.JunoseRole;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet;
import net.jalnero.smgt.policy.po.xdr.XDRProvisioningSet.XDRProvisioningPair;
import net.jalnero.smgt.policy.po.xdr.XDRRole;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB.FrwkReferenceEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAttachmentPoint;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAccountingEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAccountingRateLimitEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyAccountingRequestEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRateLimitProfileEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleRateLimitEntry;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.JunosEProvisioningId;
import net.jalnero.smgt.sae.router.junose.state.JunosEXDRProvisioningId;
import net.jalnero.smgt.sae.xdr.PolicyRuleId;
import net.jalnero.smgt.sae.xdr.RateLimitProfileObject;
import net.jalnero.smgt.sae.xdr.RuleRateLimit;
import net.jalnero.smgt.sae.xdr.RuleRateLimitAcct;
import net.jalnero.smgt.sae.xdr.XDRObject;

/**
 * Static methods for summing up raw accounting data.
 *
 */
class AccountingAggregator {

  /**
   * Sums up all the entries in <code>pobjs</code> and returns stats in a
   * {@link AccountingData2} object representing the sum.
   *
   * <p>The passed list of pobjs must not be null.
   *
   * <p>Rate-limit accounting entries whose rule is referenced through a
   * <code>FrwkReferenceEntry</code> in the list get the referenced PRID
   * substituted before the rate-limit profile is looked up.
   *
   * <p>The <code>JunoseProvisioningSet</code> must contain all rate-limit
   * profile objects present.
   *
   * @param pobjs cannot be null
   * @param set cannot be null
   * @return not null
   */
  static AccountingData2 aggregateEntries(List pobjs, JunoseProvisioningSet set) {
    // This map turns a reference PRID into the PRID it points at. The lookup is a single pass, so
    // a FrwkReferenceEntry must come before the rate-limit entries that use it. A rate-limit entry
    // listed earlier than its reference keeps its original PRID. The capacity of size / 2 assumes
    // about one reference per accounting entry.
    HashMap frwkReferences = null;
    if (pobjs.size() >= 2) {
      frwkReferences = new HashMap(pobjs.size() / 2);
    }

    AccountingData2 rval = new AccountingData2();
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof FrwkReferenceEntry) {
        FrwkReferenceEntry ref = (FrwkReferenceEntry) o;
        frwkReferences.put(ref.getPrid(), ref.frwkReferenceInstance);
      } else if (o instanceof JunoseIpPolicyAccountingRateLimitEntry) {
        JunoseIpPolicyAccountingRateLimitEntry acct = (JunoseIpPolicyAccountingRateLimitEntry) o;
        // The lookup is skipped when no references were seen, so the entry's own rule PRID is used
        // as is.
        if (frwkReferences != null && !frwkReferences.isEmpty()) {
          Prid newPrid = (Prid) frwkReferences.get(acct.junoseIpPolicyAccountingRateLimitRule);
          if (newPrid != null) {
            // This writes the referenced PRID into the caller's entry in place. The entry keeps
            // the new PRID after this method returns.
            acct.junoseIpPolicyAccountingRateLimitRule = newPrid;
          }
        }
        // This throws IllegalArgumentException if no provisioned rule matches the PRID and side.
        // One unmatched entry therefore fails the whole sum.
        JunoseIpPolicyRateLimitProfileEntry rlp =
          findRateLimitProfile(acct.junoseIpPolicyAccountingRateLimitRule,
                               acct.junoseIpPolicyAccountingRateLimitSide,
                               set);
        // side 2 is counted as outgoing traffic
        if (acct.junoseIpPolicyAccountingRateLimitSide.getValue() == 2) {
          rval.setBytesOut(rval.getBytesOut() + sumRateLimitBytes(rlp, acct));
          rval.setPacketsOut(rval.getPacketsOut() + sumRateLimitPackets(rlp, acct));
        } else {
          rval.setBytesIn(rval.getBytesIn() + sumRateLimitBytes(rlp, acct));
          rval.setPacketsIn(rval.getPacketsIn() + sumRateLimitPackets(rlp, acct));
        }
      } else {
        // Any element that is neither a reference nor a rate-limit entry is cast here. Other types
        // fail with ClassCastException.
        JunoseIpPolicyAccountingEntry acct = (JunoseIpPolicyAccountingEntry) o;
        // Side value 2 counts as outgoing, and every other value counts as incoming, as in the
        // rate-limit branch.
        if (acct.junoseIpPolicyAccountingSide.getValue() == 2) {
          rval.setBytesOut(rval.getBytesOut() + acct.junoseIpPolicyAccountingBytes.getValue());
          rval.setPacketsOut(rval.getPacketsOut() + acct.junoseIpPolicyAccountingPackets.getValue());
        } else {
          rval.setBytesIn(rval.getBytesIn() + acct.junoseIpPolicyAccountingBytes.getValue());
          rval.setPacketsIn(rval.getPacketsIn() + acct.junoseIpPolicyAccountingPackets.getValue());
        }
      }
    }
    return rval;
  }

  /**
   * Only roles whose attachment point equals the accounting side are searched. The first pair with
   * the same PRID wins. Its entry must be a rule rate-limit entry, and its profile reference is
   * what decides which colour counters are summed.
   */
  private static final JunoseIpPolicyRateLimitProfileEntry findRateLimitProfile(Prid rule,
                                                                                JunoseIpAttachmentPoint apt,
                                                                                JunoseProvisioningSet set) {
    for (Iterator roleIt = set.getRoles().iterator(); roleIt.hasNext();) {
      JunoseRole role = (JunoseRole) roleIt.next();
      if (role.getAttachmentPoint() == null ||
          role.getAttachmentPoint().getValue() != apt.getValue()) {
        continue;
      }
      for (Iterator it = set.getProvisioningObjectsforRole(role).iterator(); it.hasNext();) {
        JunoseProvisioningPair pair = (JunoseProvisioningPair) it.next();
        if (!((JunosEProvisioningId) pair.getId()).asPrid().equals(rule)) {
          continue;
        }
        JunoseIpPolicyRuleRateLimitEntry rlp = (JunoseIpPolicyRuleRateLimitEntry)
                                               pair.getObject().getEntry();
        return (JunoseIpPolicyRateLimitProfileEntry)
               rlp.junoseIpPolicyRuleRateLimitProfileEntRef;
      }
    }
    // Reached when no role on that side holds the rule, which includes the case of a set with no
    // roles.
    throw new IllegalArgumentException("Unable to find rate limit profile for rule with PRID " +
                                       rule + " and side " + apt + " in provisioning set " + set);
  }

  /**
   * Sums up all the accounting objects associated with the provisioning objects
   * within <code>set</code> and returns stats in a <code>AccountingData2</code>
   * object representing the sum.
   *
   * <p>The passed set must not be null.
   *
   * <p>Rate-limit profiles are matched up with their associated stats for
   * aggregation.
   *
   * <p>Entries associated with roles that have no attachment point are not
   * used.
   *
   * <p>The <code>JunoseProvisioningSet</code> must contain all rate-limit
   * profile objects present.
   *
   * @param pobjs cannot be null
   * @param set cannot be null
   * @return not null
   */
  static AccountingData2 aggregateAccountingRoles(List pobjs,
                                                 JunoseProvisioningSet set) {
    // This map points the other way from aggregateEntries. It is keyed by the referenced instance
    // and holds the reference's own PRID, because the accounting entries report against the
    // reference PRID.
    HashMap preferredPrids = null;
    if (pobjs.size() >= 2) {
      preferredPrids = new HashMap(pobjs.size() / 2);
    }
    // The work is done on a copy so that removing references below leaves the caller's list
    // unchanged.
    List newPobjs = new ArrayList(pobjs);
    for (Iterator it = newPobjs.iterator(); it.hasNext();) {
      Object o = it.next();
      if (o instanceof FrwkReferenceEntry) {
        FrwkReferenceEntry ref = (FrwkReferenceEntry) o;
        preferredPrids.put(ref.frwkReferenceInstance, ref.getPrid());
        // With references removed, the linear searches below only scan accounting entries.
        it.remove();
      }
    }
    // A null map skips the lookups per pair below.
    if (preferredPrids != null && preferredPrids.isEmpty()) {
      // If there are no prids, we can skip the extra lookups
      preferredPrids = null;
    }

    AccountingData2 rval = new AccountingData2();
    for (Iterator rit = set.getRoles().iterator(); rit.hasNext();) {
      JunoseRole role = (JunoseRole) rit.next();
      if (role.getAttachmentPoint() == null) {
        continue;
      }

      for (Iterator pit = set.getProvisioningObjectsforRole(role).iterator(); pit.hasNext();) {
        JunoseProvisioningPair pair = (JunoseProvisioningPair) pit.next();
        if (!pair.isAccounting()) {
          continue;
        }

        if (pair.getObject().getEntry() instanceof JunoseIpPolicyRuleRateLimitEntry) {
          Prid preferredPrid = null;
          if (preferredPrids != null) {
            preferredPrid = (Prid) preferredPrids.get(((JunosEProvisioningId) pair.getId()).asPrid());
          }
          // When no reference points at this object, the accounting entry is expected under the
          // provisioned PRID itself.
          if (preferredPrid == null) {
            preferredPrid = ((JunosEProvisioningId) pair.getId()).asPrid();
          }

          JunoseIpPolicyAccountingRateLimitEntry acct =
            findRateLimitAccountingEntry(role.getAttachmentPoint(),
                                         preferredPrid,
                                         newPobjs);
          // A missing accounting entry is skipped here, unlike in aggregateEntries, which throws.
          // The object simply adds nothing.
          if (acct == null) {
            continue;
          }
          JunoseIpPolicyRuleRateLimitEntry entry =
            (JunoseIpPolicyRuleRateLimitEntry) pair.getObject().getEntry();
          JunoseIpPolicyRateLimitProfileEntry rlp =
            (JunoseIpPolicyRateLimitProfileEntry)
            entry.junoseIpPolicyRuleRateLimitProfileEntRef;
          // The direction comes from the role's attachment point. This matches the entry's side,
          // since the lookup compared the two.
          if (role.getAttachmentPoint().getValue() == 2) {
            rval.setBytesOut(rval.getBytesOut() + sumRateLimitBytes(rlp, acct));
            rval.setPacketsOut(rval.getPacketsOut() + sumRateLimitPackets(rlp, acct));
          } else {
            rval.setBytesIn(rval.getBytesIn() + sumRateLimitBytes(rlp, acct));
            rval.setPacketsIn(rval.getPacketsIn() + sumRateLimitPackets(rlp, acct));
          }
        } else {
          Prid preferredPrid = null;
          if (preferredPrids != null) {
            preferredPrid = (Prid) preferredPrids.get(((JunosEProvisioningId) pair.getId()).asPrid());
          }
          if (preferredPrid == null) {
            preferredPrid = ((JunosEProvisioningId) pair.getId()).asPrid();
          }

          JunoseIpPolicyAccountingEntry acct =
            findAccountingEntry(role.getAttachmentPoint(),
                                preferredPrid,
                                newPobjs);
          if (acct == null) {
            continue;
          }
          if (role.getAttachmentPoint().getValue() == 2) {
            rval.setBytesOut(rval.getBytesOut() + acct.junoseIpPolicyAccountingBytes.getValue());
            rval.setPacketsOut(rval.getPacketsOut() + acct.junoseIpPolicyAccountingPackets.getValue());
          } else {
            rval.setBytesIn(rval.getBytesIn() + acct.junoseIpPolicyAccountingBytes.getValue());
            rval.setPacketsIn(rval.getPacketsIn() + acct.junoseIpPolicyAccountingPackets.getValue());
          }
        }
      }
    }
    return rval;
  }

  /**
   * Returns the accounting object in <code>pobjs</code> that corresponds
   * to <code>rule</code> and <code>apt</code> or null if none exists.
   *
   * <p>None of the args can be null.
   *
   * @param apt cannot be null
   * @param rule cannot be null
   * @param pobjs cannot be null
   * @return the accounting object or null
   */
  private static final JunoseIpPolicyAccountingEntry findAccountingEntry(JunoseIpAttachmentPoint apt,
                                                                         Prid rule,
                                                                         List pobjs) {
    // The first entry matching both side and rule is returned. Later duplicates are ignored.
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      Object o = it.next();
      if (!(o instanceof JunoseIpPolicyAccountingEntry)) {
        continue;
      }
      JunoseIpPolicyAccountingEntry entry = (JunoseIpPolicyAccountingEntry) o;
      if (entry.junoseIpPolicyAccountingSide.getValue() != apt.getValue()) {
        continue;
      }
      if (!entry.junoseIpPolicyAccountingRule.equals(rule)) {
        continue;
      }
      return entry;
    }
    return null;
  }

  /**
   * Returns the accounting rate-limit object in <code>pobjs</code> that
   * corresponds to <code>rule</code> and <code>apt</code> or null
   * if none exists.
   *
   * <p>None of the args can be null.
   *
   * @param apt cannot be null
   * @param rule cannot be null
   * @param pobjs cannot be null
   * @return the accounting rate-limit object or null
   */
  private static final JunoseIpPolicyAccountingRateLimitEntry findRateLimitAccountingEntry(JunoseIpAttachmentPoint apt,
                                                                                          Prid rule,
                                                                                          List pobjs) {
    // The first entry matching both side and rule is returned. Later duplicates are ignored.
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      Object o = it.next();
      if (!(o instanceof JunoseIpPolicyAccountingRateLimitEntry)) {
        continue;
      }
      JunoseIpPolicyAccountingRateLimitEntry entry =
        (JunoseIpPolicyAccountingRateLimitEntry) o;
      if (entry.junoseIpPolicyAccountingRateLimitSide.getValue() != apt.getValue()) {
        continue;
      }
      if (!entry.junoseIpPolicyAccountingRateLimitRule.equals(rule)) {
        continue;
      }
      return entry;
    }
    return null;
  }

  /**
   * Sums the bytes stats in <code>aentry</code> using <code>rlp</code>
   * to determine which stats to actually include.
   *
   * <p>None of the args can be null.
   *
   * @param rlp cannot be null
   * @param aentry cannot be null
   * @return the sum
   */
  private static final long sumRateLimitBytes(JunoseIpPolicyRateLimitProfileEntry rlp,
                                              JunoseIpPolicyAccountingRateLimitEntry aentry) {
    // A colour is left out when its profile action value is 1. With every action at 1 the sum is
    // 0.
    long rval = 0;
    if (rlp.junoseIpPolicyRateLimitProfileCommittedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitGreenBytes.getValue();
    }
    if (rlp.junoseIpPolicyRateLimitProfileConformedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitYellowBytes.getValue();
    }
    if (rlp.junoseIpPolicyRateLimitProfileExceedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitRedBytes.getValue();
    }
    return rval;
  }


  /**
   * Sums the packets stats in <code>aentry</code> using <code>rlp</code>
   * to determine which stats to actually include.
   *
   * <p>None of the args can be null.
   *
   * @param rlp cannot be null
   * @param aentry cannot be null
   * @return the sum
   */
  private static final long sumRateLimitPackets(JunoseIpPolicyRateLimitProfileEntry rlp,
                                                JunoseIpPolicyAccountingRateLimitEntry aentry) {
    // A colour is left out when its profile action value is 1, as in sumRateLimitBytes.
    long rval = 0;
    if (rlp.junoseIpPolicyRateLimitProfileCommittedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitGreenPackets.getValue();
    }
    if (rlp.junoseIpPolicyRateLimitProfileConformedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitYellowPackets.getValue();
    }
    if (rlp.junoseIpPolicyRateLimitProfileExceedAction.getValue() != 1L) {
      rval += aentry.junoseIpPolicyAccountingRateLimitRedPackets.getValue();
    }
    return rval;
  }

  /**
   * Builds a list of accounting request POBs for the accounting objects in
   * <code>set</code>.
   *
   * <p>If the set has one or more accounting objects, then a non-null list
   * containing accounting request POBs (and client reference POBs when a
   * client handle is available) is returned. If the set has no accounting
   * objects, then null is returned.
   *
   * <p>A <code>JunoseIpPolicyAccountingRequestEntry</code> is created for every
   * accounting object. The <code>FrwkReferenceEntry</code> it refers to is only
   * created when <code>state</code> supplies a client handle; otherwise the
   * request refers directly to the provisioned entry.
   *
   * @param set cannot be null
   * @param state may be null
   * @return a list or null
   */
  static List buildAccountingRequests(JunoseProvisioningSet set, ClientState state) {
    // Each request and its reference are added as adjacent elements, reference first.
    LinkedList rval = new LinkedList();
    // The same prid is used for a request and its reference entry
    long prid = 1;

    byte[] clientHandle = null;
    if (state != null) {
      clientHandle = state.handle.getHandle();
    }
    // The client type is only used when a handle exists, so the default of 0 is never sent.
    long clientType = 0;
    if (state != null) {
      clientType = state.clientType.getValue();
    }

    for (Iterator rit = set.getRoles().iterator(); rit.hasNext();) {
      JunoseRole role = (JunoseRole) rit.next();
      if (role.getAttachmentPoint() == null) {
        continue;
      }

      for (Iterator pit = set.getProvisioningObjectsforRole(role).iterator(); pit.hasNext();) {
        JunoseProvisioningPair pair = (JunoseProvisioningPair) pit.next();
        if (!pair.isAccounting()) {
          continue;
        }

        JunoseIpPolicyAccountingRequestEntry request = new JunoseIpPolicyAccountingRequestEntry();
        request.junoseIpPolicyAccountingRequestPrid.setValue(prid);
        request.junoseIpPolicyAccountingRequestSide = role.getAttachmentPoint();
        // Without a handle, no reference entry is produced and the list holds only requests.
        if (clientHandle != null) {
          FrwkReferenceEntry ref = new FrwkReferenceEntry();
          ref.frwkReferencePrid.setValue(prid);
          ref.frwkReferenceClientHandle.setValue(clientHandle);
          ref.frwkReferenceClientType.setValue(clientType);
          ref.setfrwkReferenceInstance(pair.getObject().getEntry());
          rval.add(ref);
          request.setjunoseIpPolicyAccountingRequestRef(ref);
        } else {
          request.setjunoseIpPolicyAccountingRequestRef(pair.getObject().getEntry());
        }
        rval.add(request);
        prid++;
      }
    }

    // Null, not an empty list, signals that the set has no accounting objects.
    if (rval.isEmpty()) {
      return null;
    }
    return rval;
  }

  /**
   * Takes a map of accounting XDR objects keyed by rule name and the
   * provisioning set, and returns the logical aggregation of accounting data.
   *
   * @param pobjs accounting objects keyed by rule name
   * @param set cannot be null
   * @return the aggregated data, or null if no ingress or egress role was used
   */
  static AccountingData2 aggregateXdrAccounting(Map pobjs, XDRProvisioningSet set) {

    AccountingData2 data = new AccountingData2();
    // These aren't needed until later, but we declare them here so that
    // we can check for null to find out if a role was used or not.
    Map profileState = null;
    // Both sides share this map, since it is keyed by PolicyRuleId.
    Map ruleProfileNames = new HashMap(11);
    Set ingress = null;
    Set egress = null;

    for (Iterator it = set.getRoles().iterator(); it.hasNext();) {
      XDRRole role = (XDRRole) it.next();
      // If several roles of one kind exist, the last one iterated replaces the earlier results.
      if (role.isSharable()) {
        profileState = collectProfileObjects(set.getProvisioningObjectsforRole(role));
      } else if (role.isIngress()) {
        ingress = collectRateLimitIds(
            set.getProvisioningObjectsforRole(role),
            set.getAccountingIdsforRole(role),
            ruleProfileNames);
      } else {
        egress = collectRateLimitIds(set.getProvisioningObjectsforRole(role),
                                     set.getAccountingIdsforRole(role),
                                     ruleProfileNames);
      }
    }


    // No point in doing anything if no roles were used - we're out of here.
    if (ingress == null && egress == null) {
      return null;
    }

    // Each side overwrites its own fields in data rather than adding to them. A side whose id set
    // is null is left untouched.
    accumulateXdrSide(data, true, ingress, pobjs, profileState, ruleProfileNames);
    accumulateXdrSide(data, false, egress, pobjs, profileState, ruleProfileNames);
    return data;
  }

  /*
   * Takes a flat list of alternating PolicyRuleId keys and XDR objects, pairs
   * them up by rule name and calls the method taking a map.
   */
  static AccountingData2 aggregateXdrAccountingFromList(List pobjs, XDRProvisioningSet set) {
    // The list must have an even length. An odd length makes the second next() throw
    // NoSuchElementException. If a name repeats, the later object replaces the earlier one.
    Map tmp = new HashMap(pobjs.size() / 2);
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      PolicyRuleId id = (PolicyRuleId) it.next();
      XDRObject pobj = (XDRObject) it.next();
      tmp.put(id.name, pobj);
    }
    return aggregateXdrAccounting(tmp, set);
  }

  /*
   * Same as above for two optional lists of alternating keys and XDR objects.
   */
  static AccountingData2 aggregateXdrAccountingFromLists(List rates, List rules,
      XDRProvisioningSet set) {
    Map tmp = new HashMap(19);
    if (rates != null) {
      for (Iterator it = rates.iterator(); it.hasNext();) {
        PolicyRuleId id = (PolicyRuleId) it.next();
        XDRObject pobj = (XDRObject) it.next();
        tmp.put(id.name, pobj);
      }
    }
    // Rules are added after rates, so a name present in both lists keeps the object from rules.
    if (rules != null) {
      for (Iterator it = rules.iterator(); it.hasNext();) {
        PolicyRuleId id = (PolicyRuleId) it.next();
        XDRObject pobj = (XDRObject) it.next();
        tmp.put(id.name, pobj);
      }
    }
    return aggregateXdrAccounting(tmp, set);
  }

  /**
   * Sums the 64-bit byte counters in <code>acct</code> using
   * <code>pobj</code> to determine which stats to include.
   *
   * @param pobj the rate-limit profile
   * @param acct the rate-limit accounting counters
   * @return the sum
   */
  private static final long sumRateLimitProfileBytes(RateLimitProfileObject pobj, RuleRateLimitAcct acct) {
    long ret = 0;
    if (pobj.committedAction != 1) {
      // The low word is masked so that a set top bit is not sign-extended. For a low word of
      // 0xFFFFFFFF and an upper word of 1, the result is 4294967295 + 4294967296 = 8589934591.
      ret += (acct.greenBytes & 0xffffffffL);
      // Bits the cast brings in through sign extension are shifted out past bit 63. Only the upper
      // word's 32 bits land in bits 32 to 63.
      ret += ((long) acct.upperGreenBytes) << 32;
    }
    if (pobj.conformedAction != 1) {
      ret += acct.yellowBytes & 0xffffffffL;
      ret += ((long) acct.upperYellowBytes) << 32;
    }
    if (pobj.exceedAction != 1) {
      ret += acct.redBytes & 0xffffffffL;
      ret += ((long) acct.upperRedBytes) << 32;
    }
    return ret;
  }

  /**
   * Sums the 64-bit packet counters in <code>acct</code> using
   * <code>pobj</code> to determine which stats to include.
   *
   * @param pobj the rate-limit profile
   * @param acct the rate-limit accounting counters
   * @return the sum
   */
  private static final long sumRateLimitProfilePackets(RateLimitProfileObject pobj,
      RuleRateLimitAcct acct) {
    long ret = 0;
    if (pobj.committedAction != 1) {
      // The low word is masked and the upper word is shifted by 32, as in
      // sumRateLimitProfileBytes.
      ret += (acct.greenPackets & 0xffffffffL);
      ret += ((long) acct.upperGreenPackets) << 32;
    }
    if (pobj.conformedAction != 1) {
      ret += acct.yellowPackets & 0xffffffffL;
      ret += ((long) acct.upperYellowPackets) << 32;
    }
    if (pobj.exceedAction != 1) {
      ret += acct.redPackets & 0xffffffffL;
      ret += ((long) acct.upperRedPackets) << 32;
    }
    return ret;
  }

  /**
   * Returns the 64-bit byte count of an accounting rule object.
   *
   * @param xp must be an accounting rule
   * @return the byte count
   */
  private static final long sumXdrBytes(XDRObject xp) {
    if (xp.isAccountingRule() != true) {
      throw new IllegalArgumentException("Not an accounting rule: " + xp);
    }

    // For a low word of -1 (0xFFFFFFFF) and a high word of 0, the result is 4294967295, not -1.
    long ret = xp.getLowBytes() & 0xffffffffl;
    ret += ((long) xp.getHighBytes()) << 32;
    return ret;
  }

  /**
   * Returns the 64-bit packet count of an accounting rule object.
   *
   * @param xp must be an accounting rule
   * @return the packet count
   */
  private static final long sumXdrPackets(XDRObject xp) {
    if (xp.isAccountingRule() != true) {
      throw new IllegalArgumentException("Not an accounting rule: " + xp);
    }
    // The low word is masked to avoid sign extension, as for bytes.
    long ret = xp.getLowPackets() & 0xffffffffl;
    ret += ((long) xp.getHighPackets()) << 32;
    return ret;
  }

  /**
   * Returns the rate-limit profile objects keyed by name.
   *
   * @param pobjs cannot be null
   * @return the map, or null if no profile was found
   */
  private static final Map collectProfileObjects(List pobjs) {
    Map ret = new HashMap(11);
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      XDRProvisioningPair pair = (XDRProvisioningPair) it.next();
      PolicyRuleId prid = ((JunosEXDRProvisioningId) pair.getId()).asPrid();
      // only rate-limit profile objects
      if (prid.object != 30) {
        continue;
      }
      // If a profile name repeats, the later object replaces the earlier one.
      ret.put(prid.name, pair.getObject().getXDR());
    }
    if (ret.isEmpty()) {
      return null;
    }
    return ret;
  }

  /**
   * Collects the PRIDs of the provisioned objects whose ids are in
   * <code>prids</code>. For rate-limit rules, the name of the rate-limit
   * profile used is stored in <code>nameKeeper</code> under the PRID.
   *
   * @param pobjs cannot be null
   * @param prids accounting ids of the role
   * @param nameKeeper receives the profile name of each rate-limit rule
   * @return the collected PRIDs, or null if <code>prids</code> is null
   */
  private static final Set collectRateLimitIds(List pobjs, List prids, Map nameKeeper) {
    // Null means the role carries no accounting. An empty list still gives a non-null set, so the
    // side counts as used and sums to zero.
    if (prids == null) {
      return null;
    }
    Set ret = new HashSet(prids.size());
    // A hash set makes the membership test per pair constant time. It relies on the ids' equals
    // and hashCode.
    Set phash = new HashSet(prids);
    for (Iterator it = pobjs.iterator(); it.hasNext();) {
      XDRProvisioningPair pair = (XDRProvisioningPair) it.next();
      JunosEXDRProvisioningId id = (JunosEXDRProvisioningId) pair.getId();
      if (phash.contains(id) != true) {
        continue;
      }
      PolicyRuleId prid = id.asPrid();
      ret.add(prid);
      XDRObject pobj = (XDRObject) pair.getObject().getXDR();
      // rate-limit rule
      if (pobj.getOid() == 9) {
        // Rule names are recorded so that accumulateXdrSide can find the profile that decides
        // which colours count.
        nameKeeper.put(prid, ((RuleRateLimit)pobj).rateLimitName);
      }
    }
    return ret;
  }

  /**
   * Populate AccountingData2 given state from the parameters.
   *
   * @param data can not be null
   * @param in is it ingress
   * @param prids set of rule PRIDs the client is accounting on
   * @param pobjs are the accounting counters available, keyed by rule name
   * @param profileObjects rate-limit profiles keyed by name
   * @param ruleProfileNames helper that turns an accounting rule into
   * which rate-limit profile name it uses
   */
  private static final void accumulateXdrSide(AccountingData2 data, boolean in, Set prids,
      Map pobjs, Map profileObjects,
      Map ruleProfileNames) {
    if (prids == null) {
      return;
    }
    long bytes = 0;
    long packets = 0;
    // A rule whose counters are missing from pobjs fails the whole side with
    // IllegalArgumentException rather than being skipped.
    for (Iterator it = prids.iterator(); it.hasNext();) {
      PolicyRuleId r = (PolicyRuleId) it.next();
      // rate-limit rule
      if (r.object == 9) {
        RuleRateLimitAcct pobj = (RuleRateLimitAcct) pobjs.get(r.name);
        if (pobj == null) {
          throw new IllegalArgumentException("No RLP acct rule present for rule " + r);
        }
        // The profile is found in two steps: from the rule PRID to the profile name, then from the
        // name to the profile object.
        String profileName = (String) ruleProfileNames.get(r);
        RateLimitProfileObject profile = (RateLimitProfileObject) profileObjects
                                         .get(profileName);
        if (profile == null) {
          throw new IllegalArgumentException("No RLP found with name " + profileName + " used by rule " + r);
        }
        bytes += sumRateLimitProfileBytes(profile, pobj);
        packets += sumRateLimitProfilePackets(profile, pobj);
      } else {
        XDRObject pobj = (XDRObject) pobjs.get(r.name);
        if (pobj == null) {
          throw new IllegalArgumentException("No acct rule present for rule " + r);
        }
        bytes += sumXdrBytes(pobj);
        packets += sumXdrPackets(pobj);
      }
    }

    // Plain setters are used, so any earlier value for this direction is replaced.
    if (in) {
      data.setBytesIn(bytes);
      data.setPacketsIn(packets);
    } else {
      data.setBytesOut(bytes);
      data.setPacketsOut(packets);
    }

  }

  /** Do not instantiate. */
  private AccountingAggregator() {
  }

}
