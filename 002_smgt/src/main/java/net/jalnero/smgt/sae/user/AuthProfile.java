/*
 * Holds the credentials cached for a MAC address, on top of the MAC, virtual router, interface and
 * description kept by MacCacheData, and renders them for logs, admin pages and XML export. The
 * constructor stores the given user id as the full login name, so the user id and domain getters
 * derive their values from it through LoginNameParser while their own fields stay null. toString,
 * toXML and getPasswordAdminPage show a mask or "N/A" in place of the password.
 */
package net.jalnero.smgt.sae.user;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class AuthProfile
    extends MacCacheData
{
    protected MacCacheData asMacCacheData ()
    {
        return this;
    }

    private String userId = null;
    private String domainName = null;
    private String loginName;
    private String password;


    public String getPassword ()
    {
        return this.password;
    }

    public String getPasswordAdminPage ()
    {
        return (password != null ? "******" : "N/A");
    }

    /**
     * Returns the stored domain when set; otherwise it parses the domain from the login name and
     * lowercases it, passing a null result through unchanged so no NullPointerException arises
     * when no domain is found.
     */
    public String getUserDomainName ()
    {
        if (domainName != null) {
            return domainName;
        }
        String parsedDomain = LoginNameParser.
            getInstance ().parseDomainName (loginName);
        if (parsedDomain != null)
            parsedDomain = parsedDomain.toLowerCase ();
        return parsedDomain;
    }

    public String getUserDomainNameAdminPage ()
    {
        return domainName;
    }

    public String getUserID ()
    {
        if (userId != null) {
            return userId;
        }

        return LoginNameParser.getInstance ().parseUserName (loginName);
    }

    public String getUserIDAdminPage ()
    {
        return userId;
    }

    /**
     * Falls back to building the name from its parts: userId "u" with domainName "d" gives "u@d",
     * while a null or empty domain returns userId alone, which may itself be null.
     */
    public String getLoginName ()
    {
        if (loginName != null) {
            return loginName;
        }
        String result = userId;
        if (domainName != null && domainName.length () > 0) {
            StringBuffer temp = new StringBuffer ().append (userId).append ('@');
            temp.append (domainName);
            result = temp.toString ();
        }
        return result;
    }

    public String getLoginNameAdminPage ()
    {
        return loginName;
    }

    public String toString ()
    {
        StringBuffer result = new StringBuffer ();

        result.append ("AuthProfile{");
        // The base string ends with ", ", so the fields below follow it directly.
        result.append (super.toString ());

        result.append ("userId=").append (userId).append (", ");

        result.append ("domainName=").append (domainName).append (", ");
        result.append ("loginName=").
            append (loginName).
            append (", ");

        result.append ("password=").
            append (password != null ? "******" : "N/A").
            append (", ");

        result.append ("}");

        return result.toString ();
    }

    public void toXML (SAEObjectXMLHelper xmlHelper, String type)
    {
        Map attributesMap = new HashMap ();

        attributesMap.put ("User ID", userId);
        attributesMap.put ("User domain name", domainName);
        attributesMap.put ("User login name", loginName);
        attributesMap.put ("User password", (password != null ? "******" : "N/A"));

        // Entries added here share one map with the base fields, which fillXML adds before handing
        // the whole map to the helper.
        super.fillXML (xmlHelper, type, attributesMap);
    }

    public AuthProfile
        (byte[] mac,
         String userId,
         String password,
         String vrName,
         String intfName,
         String info)
    {
        super(mac, vrName, intfName, info);
        // The user id argument is kept as the login name, not as userId, so getUserID and
        // getUserDomainName parse it later.
        this.loginName = userId;
        this.password = password;
    }
}
