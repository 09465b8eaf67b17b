package net.jalnero.smgt.lib.redundancy;

/**
 * Constants relevant for the redundancy manager and related artifacts.
 */
public interface RedundancyConstants {

        /**
         * String representing a list of delimited property values whose value
         * holds the name of the members of a community.
         */
	String RD_MEMBER_PR = "members";

        /**
         * Name of the entry in a configuration file which states how long the
         * community should check if a peer is still alive.
         */
	String RD_KEEPALIVE_PR = "keepAliveTime";

        /**
         * Name of the entry in a configuration file to be used for storing
         * the stringified reference for an Elector remote reference.
         */
	String RD_ELECTORENDPOINT_PR = "electorEndpoint";
	
}
