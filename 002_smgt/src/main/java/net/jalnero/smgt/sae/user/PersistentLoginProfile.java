/*
 * Holds a persistent login record on top of the MAC-keyed data in MacCacheData: credentials, user
 * DN, service name and subscription settings, all fixed at construction. Username and domain come
 * either from the caller or, in the login-name constructor, from LoginNameParser applied to the
 * login name. toString and toXML both show the password only as a mask, and toXML hands its
 * labelled values to the inherited fillXML.
 */
package net.jalnero.smgt.sae.user;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.util.LoginNameParser;

public class PersistentLoginProfile extends MacCacheData
{
   private String userName;
   private String domainName;
   private String loginName;
   private String password;
   private String userDn;
   private String loadSubscriptions;
   private String autoSubscriptions;
   private String serviceName;

   public String getUserName()
   {
      return userName;
   }

   public String getDomainName()
   {
      return domainName;
   }

   public String getLoginName()
   {
      return loginName;
   }

   public String getPassword()
   {
      return password;
   }

   /**
    * Returns a fixed mask when a password is set and "N/A" when it is null, so it never returns
    * null and never reveals the password.
    */
   public String getMaskedPassword()
   {
       return (password != null) ?  "******" : "N/A";
   }

   public String getLoadSubscriptions()
   {
      return loadSubscriptions;
   }

   public String getAutoSubscriptions()
   {
      return autoSubscriptions;
   }

   public String getUserDn()
   {
      return userDn;
   }

   public String getServiceName()
   {
      return serviceName;
   }

   /**
    * Starts with the superclass text, then lists the fields; userName and domainName are left out
    * and the password appears only through its mask.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append("PersistentLoginProfile{");
      buffer.append(super.toString());
      buffer.append("loginName=").append(loginName).append(", ");
      buffer.append("password=").append(getMaskedPassword()).append(", ");
      buffer.append("userDn=").append(userDn).append(", ");
      buffer.append("serviceName=").append(serviceName).append(", ");
      buffer.append("loadSubscriptions=").append(loadSubscriptions).append(", ");
      buffer.append("autoSubscriptions=").append(autoSubscriptions);
      buffer.append("}");

      return buffer.toString();
   }

   /**
    * Collects display labels and values into a map for MacCacheData.fillXML; the password entry
    * repeats the masking rule of getMaskedPassword, so a change to one should be mirrored in the
    * other.
    */
   public void toXML(SAEObjectXMLHelper helper, String style)
   {
       Map props = new HashMap();

       props.put("User login name", loginName);
       props.put("User password", (password != null) ?  "******" : "N/A");
       props.put("User DN", userDn);
       props.put("LoadSubscriptions", loadSubscriptions);
       props.put("AutoSubscriptions", autoSubscriptions);
       super.fillXML(helper, style, props);
   }

   protected MacCacheData asMacCacheData()
   {
      return this;
   }

   /**
    * With this constructor serviceName is always null, and userName and domainName are both
    * derived from loginName by the shared LoginNameParser instance.
    */
   public PersistentLoginProfile(byte[] macAddress, String loginName, String password,
                                 String accessInterface, String clientInfo, String wirelessID,
                                 String userDn, String loadSubscriptions, String autoSubscriptions)
   {
      super(macAddress, accessInterface, clientInfo, wirelessID);
      this.loginName = loginName;
      this.password = password;
      this.userDn = userDn;
      this.serviceName = null;
      this.loadSubscriptions = loadSubscriptions;
      this.autoSubscriptions = autoSubscriptions;

      this.userName = LoginNameParser.getInstance().parseUserName(loginName);
      this.domainName = LoginNameParser.getInstance().parseDomainName(loginName);
   }

   /**
    * With this constructor loginName is never set and stays null, so toString prints
    * "loginName=null" and toXML stores null under "User login name".
    */
   public PersistentLoginProfile(byte[] macAddress, String userName, String domainName, String password,
                                 String accessInterface, String clientInfo, String wirelessID, String userDn,
                                 String serviceName, String loadSubscriptions, String autoSubscriptions)
   {
      super(macAddress, accessInterface, clientInfo, wirelessID);
      this.userName = userName;
      this.domainName = domainName;
      this.password = password;
      this.userDn = userDn;
      this.serviceName = serviceName;
      this.loadSubscriptions = loadSubscriptions;
      this.autoSubscriptions = autoSubscriptions;
   }
}
