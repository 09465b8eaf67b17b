package net.jalnero.smgt.gateway.nic.data;

/**
 * The LoginName data type is used in client applications to represent the
 * user login name of a user account known to the system. The login name
 * consists of an arbitrary string, plus a domain extension tied to the
 * specific user account.
 */
public class LoginName implements NetworkData  {
   
    /**
     * Shared undefined instance for null or empty input; newInstance never sets a qualifier on it.
     */
    private static final LoginName _UNDEFOBJ = new LoginName();
    
    static final long serialVersionUID = 4255252332744712458L;
    // instance fields
    private String name;
    private String domain;
    protected String qualifier;
    // constructors
    public LoginName() {
        initFields();
    }

    /**
     * Main constructor for a login name object. The user must supply the
     * login name along with the proper domain.
     *
     * @param aName The user's login name.
     * @param aDomain The domain in which the user account is registered.
     */
    protected LoginName(String aName, String aDomain) {
        initFields();
        // Both arguments must be non-null. The domain is lowercased, so equality ignores the case
        // of the domain but not of the name.
        this.name = aName.trim();
        this.domain = aDomain.toLowerCase().trim();
    }

    // methods
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;
        try {
            LoginName ovr = (LoginName) o;
            return this.name.equals(ovr.name) && this.domain.equals(ovr.domain);
        }
        catch (ClassCastException x) {
        }
        return false;
    }

    /**
     * Returns the basic login name.
     *
     * @return The login name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the domain assigned to this login name.
     *
     * @return The user domain to which the login name is tied.
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Retrieves the <code>LoginName</code> type name, followed by the
     * qualifier in parentheses if one is set.
     *
     * @return The original or adjusted type name as a String
     */
    public String getTypeName() {
        return this.qualifier == null ? "LoginName"
                : new StringBuffer("LoginName(").append(this.qualifier).
                append(')').toString();
    }

    public int hashCode() {
        // All undefined instances have an empty name and hash to 900. Defined ones agree with
        // equals, which compares the same two fields.
        return isUndefined() ? 900 : this.name.hashCode() + this.domain.hashCode();
    }

    public boolean isUndefined() {
        // Only the name decides; a domain is not required.
        return "".equals(this.name);
    }

    public String toString() {
        return isUndefined() ? getTypeName() : getTypeName() + ':' + this.stringForm();
    }

    private static final LoginName fromString(String aInitValue) {
     // Null value is referenced by the empty string.
        if (aInitValue == null || aInitValue.length() == 0)
            return _UNDEFOBJ;
        // only the part before the first space is taken as the name;
        // the domain is left empty
        int index = aInitValue.indexOf(' ');
        // Example: "alice example.com" gives name "alice" and drops the rest. Input starting with
        // a space, such as " bob", gives an empty name and therefore an undefined instance.
        return index != -1 ? new LoginName(aInitValue.substring(0, index), "") :
                new LoginName(aInitValue, "");
    }

    public boolean isCollective() {
        return false;
    }

    public boolean isCompatibleType(NetworkData aKeyType) {
        return false;
    }

    public boolean isImplicitKey(NetworkData aKey) {
        return false;
    }

    public boolean isSortable() {
        return false;
    }

    /**
     * Creates a new instance from the given string using this instance's
     * qualifier.
     *
     * @param aInitValue  The string from which the instance is to be defined.
     * @return    A new <code>LoginName</code> instance.
     */
    public NetworkData newInstance(String aInitValue) {
        return this.newInstance(aInitValue, this.qualifier);
    }

    public NetworkData newInstance(String aInitValue, String aQualifier) {
        if (aQualifier == null)
            return fromString(aInitValue);
        // With a qualifier, empty input yields a fresh instance, so the qualifier is never written
        // into the shared _UNDEFOBJ.
        LoginName nd = (aInitValue == null || aInitValue.length() <= 0) ? new LoginName() : fromString(aInitValue);
        nd.qualifier = aQualifier;
        return nd;
    }

    /**
     * Prints "name domain" when a domain is set and otherwise just the name; an undefined instance
     * gives the empty string.
     */
    public String stringForm() {
        return new StringBuffer().append(this.name).
                append(!"".equals(this.domain) ? new StringBuffer(" ").
                append(this.domain).toString() : "").toString();
    }

    /**
     * Returns the string form of this type's value.
     *
     * @return This type's value as a String.
     */
    public String normalizedStringForm() {
        return this.stringForm();
    }

    /**
     * Returns the type's logical qualifier.
     *
     * @return The qualifier associated to this object's type.
     */
    public String getQualifier() {
        return this.qualifier;
    }

    // private methods
    private final void initFields() {
        this.name = this.domain = "";
    }

    
}
