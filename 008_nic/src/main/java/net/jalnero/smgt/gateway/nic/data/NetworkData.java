package net.jalnero.smgt.gateway.nic.data;

import java.io.Serializable;

/**
 * An interface representing encapsulated data for a storage obj.
 * A network data defines a java data type which encapsulates
 * SAE specific data, with a type name, an optional type qualifier
 * and a string form from which instances can be constructed.
 *
 * toString is considered a more formal representation of the
 * NetworkData and includes the type name, while stringForm
 * returns the value without the type prefix.
 */
public interface NetworkData extends Serializable {

    /**
     * Gets this NetworkData's qualifier if it has one.
     * Many NetworkData types are qualified so that the type
     * has a semantic meaning different than the original type.  This qualifier
     * captures that semantic information.
     *
     * @return the qualifier or null if this NetworkData has no qualifier
     *
     * @see #newInstance(java.lang.String)
     * @see #newInstance(java.lang.String, java.lang.String)
     */
    public String getQualifier();

    /**
     * Returns the type name for this NetworkData
     *
     * @return the type name
     */
    public String getTypeName();

    /**
     * Returns an instance of this NetworkData type using the specified
     * stringForm and the specified type qualifier.
     *
     * @param aStringForm a string form used to represent this type
     * @param aQualifier may be null
     * @return an instance of this type
     * @exception IllegalArgumentException if the format is bad
     *
     * @see #newInstance(java.lang.String)
     * @see #getQualifier()
     */
    public NetworkData newInstance(String aStringForm, String aQualifier)
            throws IllegalArgumentException;

    /**
     * Returns an instance of this NetworkData type using the specified
     * stringForm. This method will preserve the qualifier of this NetworkData.
     *
     * @param aStringForm a string form used to represent this type
     *
     * @return an instance of this type, never null
     *
     * @exception IllegalArgumentException if the format is bad
     *
     * @see #newInstance(java.lang.String, java.lang.String)
     */
    public NetworkData newInstance(String aStringForm) throws IllegalArgumentException;

    /**
     * Returns whether this instance is undefined.
     *
     * @return true if the type is undefined
     */
    public boolean isUndefined();

    /**
     * Returns whether this NetworkData has a collective value.
     *
     * @return true if the value is collective
     */
    public boolean isCollective();

    /**
     * Returns whether two NetworkData types 'this' and
     * 'aKeyType' are compatible so that they can be used as index
     * keys in an index.
     *
     * @param aKeyType the type to check
     * @return whether the two are compatible
     */
    public boolean isCompatibleType(NetworkData aKeyType);

    /**
     * Returns whether a implcit key value exists with the specified key type. An
     * implicit key value does not include itself.
     *
     * @param aKey a key the network data value should belong to
     *
     * @return if 'this' has an implicit key in network data field
     * form which is the key pass in
     */
    public boolean isImplicitKey(NetworkData aKey);

    /**
     * Returns whether this instance has a natural order.
     *
     * @return true if the type has a natural order for comparison
     */
    public boolean isSortable();

    /**
     * Returns a representation of this value without the type
     * prefix included if any.
     * @return the string form
     */
    public String stringForm();

    /**
     * Returns a normalized representation of this value without the type
     * prefix included if any.
     * @return the string form
     */
    public String normalizedStringForm();
}
