/*
 * Empty public class in the sample package, with no members.
 */
package net.jalnero.smgt.datalayer.sample;

public class SampleMetaDataUsage {
}
