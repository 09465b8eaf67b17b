/*
 * Collects policy groups in the order they are added; getPolicyGroups returns the live list.
 */
package net.jalnero.smgt.policy.om;

import java.util.ArrayList;
import java.util.List;

/** Policy groups to be shown together. */
public class Policies {

    private final List groups = new ArrayList();

    public void addPolicyGroup(PolicyGroup group) {
        groups.add(group);
    }

    public List getPolicyGroups() {
        return groups;
    }
}
