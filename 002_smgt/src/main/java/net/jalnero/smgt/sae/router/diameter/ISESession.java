/*
 * Holds the per-subscriber state of an ISE Diameter session. applyAttributes fills it from the
 * attribute map of an incoming message, writing each recognised attribute through the inherited
 * setters or into this class's own prefix-length field. The constructor sets userIpMask to the -1
 * unset marker, so getUserIpMask falls back to the inherited value until a FramedIpNetmask
 * attribute arrives. Several inherited reauthorisation and default-policy hooks are overridden to
 * do nothing. The policy name accessors read the first entry of the inherited install and remove
 * lists.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.FramedIpAddress;
import net.jalnero.smgt.diameter.avp.FramedIpNetmask;
import net.jalnero.smgt.diameter.avp.JuniperDhcpGiAddress;
import net.jalnero.smgt.diameter.avp.JuniperDhcpOptions;
import net.jalnero.smgt.diameter.avp.JuniperIfName;
import net.jalnero.smgt.diameter.avp.JuniperMacAddress;
import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicyRemove;
import net.jalnero.smgt.diameter.avp.JuniperServiceBundle;
import net.jalnero.smgt.diameter.avp.NasIpAddress;
import net.jalnero.smgt.diameter.avp.NasIpv6Address;
import net.jalnero.smgt.diameter.avp.NasPort;
import net.jalnero.smgt.diameter.avp.NasPortId;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.avp.UserName;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.session.ServiceSession;

/**
 * Diameter session of an ISE router driver, holding the info
 * carried in ISE PPR messages.
 */
public class ISESession extends DiameterSession {
    private static LogWriter debugLog = LogWriter.getLogWriter("ISEExtIntf", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("ISEExtIntf", (byte) 50);

    /**
     * Prefix length taken from the netmask attribute; -1 until one is applied, which makes
     * getUserIpMask defer to the superclass.
     */
    private int userIpMask;
    private boolean inSync;

    /**
     * Applies the provided attributes to this object, overwriting existing
     * values.
     * @param attributes The attributes to apply
     * @throws DiameterAttributeException If an attribute could not be applied
     */
    public void applyAttributes(Map attributes) throws DiameterAttributeException {
        // Set the simple attributes.
        List objs = null;

        // Each attribute block follows the same pattern: the map holds a list per key, only the
        // first element is used, and a missing or empty list leaves the current value untouched,
        // so a partial map updates only the fields it carries.
        List list = (List) attributes.get(JuniperIfName.KEY);
        if ((list != null) && (list.size() > 0)) {
            setInterfaceName(((JuniperIfName)list.get(0)).
                getStringValue());
        }

        list = (List) attributes.get(SessionId.KEY);
        if ((list != null) && (list.size() > 0)) {
            setSessionId(((SessionId)list.get(0)).
                getStringValue());
        }

        list = (List) attributes.get(NasPortId.KEY);
        if ((list != null) && (list.size() > 0)) {
            setNasPortId(((NasPortId)list.get(0)).
                getStringValue());
        }

        list = (List) attributes.get(NasPort.KEY);
        if ((list != null) && (list.size() > 0)) {
            setNasPort((int)((NasPort)list.get(0)).
                getValue());
        }

        list = (List) attributes.get(FramedIpAddress.KEY);
        if ((list != null) && (list.size() > 0)) {
            FramedIpAddress ipAttr =
                (FramedIpAddress) list.get(0);
            // An address the setter rejects is rethrown wrapped together with the offending
            // attribute, so the caller can tell which attribute failed.
            try {
                setUserIpAddress(ipAttr.getValue());
            } catch (IllegalArgumentException e) {
                throw new DiameterAttributeException
                    (ipAttr, e);
            }
        }

        list = (List) attributes.get(FramedIpNetmask.KEY);
        if ((list != null) && (list.size() > 0)) {
            FramedIpNetmask ipNetmaskAttr =
                (FramedIpNetmask) list.get(0);
            try
            {
                // The netmask is turned into an integer and then into a prefix length; a
                // NumberFormatException from this conversion is reported against the netmask
                // attribute.
                int mask = IpAddressUtil.getInteger(ipNetmaskAttr.getValue());
                userIpMask = IpAddressUtil.maskIntToPrefixLength(mask);
                // Checking isActive first avoids building the message string when debug logging is
                // off.
                if (debugLog.isActive())
                    debugLog.println("userIpMask is set to '" + userIpMask + '\'');
            }
            catch (NumberFormatException e)
            {
                throw new DiameterAttributeException
                    (ipNetmaskAttr, e);
            }
        }

        list = (List) attributes.get(
                net.jalnero.smgt.diameter.avp.Class.KEY);
        if ((list != null) && (list.size() > 0)) {
            try {
                // The raw bytes are decoded as ISO-8859-1, which maps each byte to exactly one
                // char, so arbitrary binary content survives the conversion to String.
                setRadiusClass(new String(
                    ((net.jalnero.smgt.diameter.avp.Class)list.get(0)).
                    getValue(), "ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support ISO-8859-1, so this branch is not expected to
                // run; it only satisfies the checked exception.
                throw new AssertionError("ISO-8859-1 encoding is unsupported");
            }
        }

        list = (List) attributes.get(JuniperServiceBundle.KEY);
        if ((list != null) && (list.size() > 0)) {
            setServiceBundle(((JuniperServiceBundle)list.get(0)).
                getStringValue());
        }

        list = (List) attributes.get(UserName.KEY);
        if ((list != null) && (list.size() > 0)) {
            setLoginName(((UserName)list.get(0)).
                getStringValue());
        }
        
        list = (List) attributes.get(JuniperMacAddress.KEY);
        if ((list != null) && (list.size() > 0)) {
            setMacAddress(((JuniperMacAddress)list.get(0)).getValue());
        }
        
        list = (List) attributes.get(JuniperDhcpGiAddress.KEY);       
        List optionList = (List) attributes.get(JuniperDhcpOptions.KEY);
        // Gateway address and DHCP options are merged into one buffer, which is built when either
        // attribute is present.
        if (((list != null) && (list.size() > 0)) ||
            ((optionList != null) && (optionList.size() > 0))) {

            // With no gateway address attribute, a zero-filled 4-byte prefix is used so that the
            // options still start at offset 4.
            byte addr[] = ((list != null) && (list.size() > 0)) ?
                          ((JuniperDhcpGiAddress)list.get(0)).getAddress() : new byte[4];

            byte options[] = ((optionList != null) && (optionList.size() > 0)) ?
                        ((JuniperDhcpOptions)optionList.get(0)).getValue() : null;

            // The layout is 4 address bytes followed by the option bytes; for example, 10 option
            // bytes give a 14-byte packet, and no options give just the 4 address bytes.
            byte pkt[] = new byte[(options == null) ? 4 : 4 + options.length];
            System.arraycopy(addr, 0, pkt, 0, 4);
            if (options != null) {
                System.arraycopy(options, 0, pkt, 4, options.length);
            }

            setDhcpPacket(pkt);
        }
        
        // The IPv4 NAS address wins; the IPv6 attribute is consulted only when no IPv4 attribute
        // is present.
        list = (List) attributes.get(NasIpAddress.KEY);
        try {
            if ((list != null) && (list.size() > 0)) {
                setNasIp(((NasIpAddress)list.get(0)).getValue());
            } else {
                list = (List) attributes.get(NasIpv6Address.KEY);
                if ((list != null) && (list.size() > 0)) {
                    setNasIp(((NasIpv6Address)list.get(0)).getValue());
                }
            }
       } catch (IllegalArgumentException e) {
           // list refers to whichever NAS address list was read last, so the exception names the
           // attribute that was actually applied.
           throw new DiameterAttributeException((DiameterAttributeType)(list.get(0)), e);
       }
    }


    public int getUserIpMask()
    {
        // Example: before any netmask attribute, userIpMask is -1 and the inherited value is
        // returned; once applyAttributes has stored a prefix length, that value is returned
        // instead.
        return ((userIpMask != -1) ? userIpMask : super.getUserIpMask());
    }


    //------------------------- override methods ---------------------------

    public String getId() {
        // The Diameter session id serves as this session's identifier.
        return getSessionId();
    }

    /**
     * These sessions report themselves as non-AAA, permanent and allowed to activate services via
     * PPR; the answers are fixed and ignore session state.
     */
    public  boolean isAAASession() {
        return false;
    }

    public boolean isSvcActViaPPRAllowed() {
        return true;
    }

    public boolean isPermanent() {
        return true;
    }

    /**
     * This hook and the reauthorisation and user-session-creation hooks below do nothing for this
     * session type, and isSvcSessionToBeReauthed always answers false.
     */
    public void setDefaultPolicyCoId(String profileName, String routerCoId) {
    }

    public void addSvcSessionToBeReauthed(ServiceSession svcSession)
    {
    }

    public void setToBeReauthed(boolean toReauth)
    {
    }

    public void attemptUserSessionCreation() {
    }

    public boolean isSvcSessionToBeReauthed(ServiceSession svcSession)
    {
        return false;
    }

    /**
     * Fixed application id reported for every session of this type.
     */
    public int getApplicationId() {
        return 16777244;
    }

    public boolean isInSync() {
        return inSync;
    }

    public void setInSync(boolean inSync) {
        this.inSync = inSync;
    }

    public String getPolicyToInstallName() {
        // Only the first install entry and its first policy name are read; a null or empty list at
        // either level yields null.
        if ((policyInstalls != null) && (policyInstalls.size() != 0)) {
            List juniperPolicyNameList =
                ((JuniperPolicyInstall)policyInstalls.get(0)).getJuniperPolicyName();
            if ((juniperPolicyNameList == null) || (juniperPolicyNameList.size() == 0)) {
                return null;
            } else {
                return ((JuniperPolicyName)juniperPolicyNameList.get(0)).getStringValue();
            }
        } else return null;
    }

    public String getPolicyToRemoveName() {
        // Same lookup as getPolicyToInstallName, applied to the inherited remove list.
        if ((policyRemoves != null) && (policyRemoves.size() != 0)) {
            List juniperPolicyNameList =
                ((JuniperPolicyRemove)policyRemoves.get(0)).getJuniperPolicyName();
            if ((juniperPolicyNameList == null) || (juniperPolicyNameList.size() == 0)) {
                return null;
            } else {
                return ((JuniperPolicyName)juniperPolicyNameList.get(0)).getStringValue();
            }
        } else return null;
    }

    //------------------------- internal methods ---------------------------

    private final void initDefaults() {
        userIpMask = -1;
        inSync = false;
    }

    public ISESession(RouterDriver intf) {
        super(intf, null, -1);
        // The defaults are set after the superclass constructor, so userIpMask starts at the -1
        // marker and inSync at false.
        initDefaults();
    }

    public IseRouterDriver getIseRouterDriver() {
        // Casts the inherited driver, so a driver of another type causes a ClassCastException.
        return (IseRouterDriver)routerDriver;
    }
}
