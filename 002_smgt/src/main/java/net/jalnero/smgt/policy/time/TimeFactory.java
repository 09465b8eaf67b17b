package net.jalnero.smgt.policy.time;

/**
 * Builds the actions of a time policy, from their text form or their action code.
 */
public interface TimeFactory {

    TimeAction createTimeAction(String value);

    TimeAction createTimeAction(int actionType);
}
