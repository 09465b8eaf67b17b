package net.jalnero.sdx.xmlschema.metadata;

/**
 * Attribute type of the metadata XML schema binding; MetaDataImpl only declares a variable of it.
 */
public interface AttributeType {
}
