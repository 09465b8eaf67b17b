package net.jalnero.smgt.metadata;

/**
 * This is a MetaData Constants interface that defines a set of MetaData
 * constants for application level and binding to specific sections in MetaData.xml
 */
public interface MetaDataConstants {
}
