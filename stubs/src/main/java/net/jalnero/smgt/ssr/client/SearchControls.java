package net.jalnero.smgt.ssr.client;

/**
 * Stand-in for the SSR client library: the time limit of a search and the attributes it returns
 * (null: all).
 */
public class SearchControls {

    final int timeLimit;
    final String[] attributeNames;

    public SearchControls(int timeLimit, String[] attributeNames) {
        this.timeLimit = timeLimit;
        this.attributeNames = attributeNames;
    }
}
