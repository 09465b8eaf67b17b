package net.jalnero.smgt.cli;

import java.util.List;
import java.util.Map;

import net.jalnero.smgt.cli.tree.data.om.DataNode;

/**
 * Hooks a component registers for the changes made to its configuration nodes. A hook refuses a
 * change by throwing Invalid.
 */
public interface Lifecycle {

    public void beforeCreate(Map env, DataNode node) throws Invalid;

    public void afterCreate(Map env, DataNode node) throws Invalid;

    public void beforeDelete(Map env, DataNode node) throws Invalid;

    public void beforeModify(Map env, DataNode node, List attrNames) throws Invalid;

    public void beforeCommit(Map env, DataNode node) throws Invalid;

    public void afterCommit(Map env, DataNode node) throws Invalid;

    /** A configuration change that the component refuses. */
    public static class Invalid extends Exception {
        public Invalid(String message) {
            super(message);
        }
    }
}
