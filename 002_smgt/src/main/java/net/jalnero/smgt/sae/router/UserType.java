/*
 * Fixed set of user type constants, each given a sequential id in declaration order and a name,
 * with lookups by id and by name.
 */
package net.jalnero.smgt.sae.router;

import java.util.HashMap;
import java.util.Map;

public final class UserType
{
    /**
     * Ids come from this counter as each constant is built, so INTF_USER gets 0 and ROUTER_USER
     * gets 6.
     */
    private static int nextId = 0;
    private int id;
    private final String name;
    public final int getId()  { return id; }

    public final static UserType INTF_USER = new UserType("INTF");
    public final static UserType AUTHINTF_USER = new UserType("AUTHINTF");
    public final static UserType ADDRESS_USER = new UserType("ADDRESS");
    public final static UserType UNUSED_USER_TYPE = new UserType("");
    public final static UserType STATICIP_USER = new UserType("STATICIP");
    public final static UserType ASSIGNEDIP_USER = new UserType("ASSIGNEDIP");
    public final static UserType ROUTER_USER = new UserType("ROUTER");

    public final String toString() { return name; }

    // this must be after the declared "members"
    private static UserType[] values =
    {
	INTF_USER,
	AUTHINTF_USER,
	ADDRESS_USER,
	UNUSED_USER_TYPE,
	STATICIP_USER,
 	ASSIGNEDIP_USER,
	ROUTER_USER
   };

    public static final UserType getById(int id)
    {
        // Ids outside 0 to 6, such as -1 or 7, return null; the array lists constants in id order,
        // so getById(4) returns STATICIP_USER.
        if ( id < 0 || id >= values.length ) return null;
        return values[id];
    }

    private static Map byName = new HashMap();
    /**
     * UNUSED_USER_TYPE is not entered here, so getByName never returns it; it is reachable only
     * through getById(3).
     */
    static
    {
        byName.put(INTF_USER.toString(), INTF_USER);
        byName.put(AUTHINTF_USER.toString(), AUTHINTF_USER);
        byName.put(ADDRESS_USER.toString(), ADDRESS_USER);
        byName.put(STATICIP_USER.toString(), STATICIP_USER);
        byName.put(ASSIGNEDIP_USER.toString(), ASSIGNEDIP_USER);
        byName.put(ROUTER_USER.toString(), ROUTER_USER);
    }
    public static final UserType getByName(String name)
    {
        return (UserType) byName.get(name);
    }


    private final void assignId()
    {
        id = nextId++;
    }
    private UserType(String name)
    {
        assignId();
   	this.name = name;
    }
}
