/*
 * Decides which configured peer hosts belong to this machine and turns community member strings
 * from directory attributes into resolved forms. Member strings follow host[:port][!], where a
 * trailing '!' marks a hot-standby member. parseCommunityMembers resolves the host part and keeps
 * the suffix, parseSocketAddresses turns strings into InetSocketAddress values, and
 * parseHotStandbyPair picks out the two '!' members. Every local check goes through
 * getLocalAddresses, which enumerates interface addresses afresh on each call. HostPair models an
 * unordered pair of two different hosts.
 */
package net.jalnero.smgt.sae.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

public class HostUtil
{
    /**
     * Two writers share the "HostUtil" category and differ only in the level byte passed. errorLog
     * receives failures and skipped entries, and infoLog notes fallback to the default port.
     */
    private static LogWriter errorLog = LogWriter.getLogWriter("HostUtil", (byte) 50);
    private static LogWriter infoLog = LogWriter.getLogWriter("HostUtil", (byte) 10);

    /**
     * Unordered pair of two distinct addresses; equality and hashing ignore which host came first.
     */
    public static final class HostPair
    {
        public final InetAddress firstHost;
        public final InetAddress secondHost;

        /**
         * Requires each host of this pair to appear somewhere in the other pair. For two pairs of
         * distinct hosts this makes {A, B} equal to {B, A}. Any argument that is not a HostPair
         * fails the cast and yields false.
         */
        public final boolean equals(Object anotherHostPairAsObject)
        {
            try
            {
                HostPair anotherHostPair = (HostPair) anotherHostPairAsObject;

                boolean sameFirstHost = firstHost.equals(anotherHostPair.firstHost) ||
                                        firstHost.equals(anotherHostPair.secondHost);

                boolean sameSecondHost = sameFirstHost &&
                               (secondHost.equals(anotherHostPair.firstHost) ||
                                secondHost.equals(anotherHostPair.secondHost));

                return sameSecondHost;
            }
            catch(ClassCastException classCastException) {
                return false;
            }
        }

        /**
         * Addition is commutative, so {A, B} and {B, A} hash the same, consistent with equals.
         */
        public final int hashCode() {
            return firstHost.hashCode() + secondHost.hashCode();
        }

        public final String toString() {
            return "{" + firstHost + ", " + secondHost + '}';
        }

        /**
         * Rejects a pair whose two addresses are equal by InetAddress.equals, which guarantees the
         * members always differ.
         */
        public HostPair(InetAddress firstHost, InetAddress secondHost)
        {
            this.firstHost = firstHost;
            this.secondHost = secondHost;

            if (this.firstHost.equals(this.secondHost))
                throw new IllegalArgumentException("Pairs must be different: hosts = " + this.firstHost);
        }
    }

    /**
     * Collects every address bound to every interface the JVM reports into an unordered HashSet of
     * InetAddress. Nothing is cached, so each caller pays for a full enumeration, and membership
     * tests rely on InetAddress.equals.
     */
    public static Set getLocalAddresses() throws SocketException
    {
        Set localAddresses = new HashSet();

        Enumeration localInterfaces = NetworkInterface.getNetworkInterfaces();
        while (localInterfaces.hasMoreElements())
        {
            NetworkInterface localInterface = (NetworkInterface) localInterfaces.nextElement();
            Enumeration localInterfaceAddresses = localInterface.getInetAddresses();
            while(localInterfaceAddresses.hasMoreElements())
            {
                InetAddress localInterfaceAddress = (InetAddress) localInterfaceAddresses.nextElement();
                localAddresses.add(localInterfaceAddress);
            }
        }

        return localAddresses;
    }

    /**
     * allLocal becomes true once either host is local, and firstNonLocalAddress ends as the last
     * host found not to be local. If the first host is local and the second remote, the second is
     * returned; if the first is remote and the second local, the first is returned. If both are
     * local, null is returned. If neither is local, allLocal stays false and null is returned. A
     * failure to list interfaces also gives null.
     */
    public static InetAddress selectNonLocalAddress(HostPair hostPair)
    {
        InetAddress firstNonLocalAddress = null;
        boolean allLocal = false;

        try
        {
            Set localAddresses = getLocalAddresses();

            if (localAddresses.contains(hostPair.firstHost))
                allLocal = true;
            else
                firstNonLocalAddress = hostPair.firstHost;

            if (localAddresses.contains(hostPair.secondHost))
                allLocal = true;
            else
                firstNonLocalAddress = hostPair.secondHost;

        } catch(IOException ex) {
            return null;
        }

        if (allLocal)
            return firstNonLocalAddress;

        return null;
    }

    
    /*
     * Return true if one of the members in the given community is one of the local addresses of the current host.
     */
    public static boolean containsLocalAddress(Set communityMembers) {
        // A null set is treated as having no local member.
        if (communityMembers == null) {
            return false;
        }
        
        try
        {
            Set localAddresses = getLocalAddresses();
            for (Iterator iter = communityMembers.iterator(); iter.hasNext();) {
                // Members here must be InetSocketAddress values. Only the address part is compared
                // and the port is ignored; if local addresses cannot be listed the answer is
                // false.
                InetSocketAddress anAddr = (InetSocketAddress) iter.next();
                if (localAddresses.contains(anAddr.getAddress())) {
                    return true;
                }
            }
        } catch(IOException ex) {
            return false;
        }

        return false;
    }
    
    /**
     * Reads each attribute value as a String and returns it with the host part replaced by its
     * textual IP, keeping any suffix. For example, "hostA:9000" becomes "<hostA's IP>:9000" and
     * "hostA!" becomes "<hostA's IP>!". Members that do not resolve are logged and dropped. A
     * NamingException stops parsing and returns what was collected so far, and a null attribute
     * gives an empty set.
     */
    public static Set parseCommunityMembers(Attribute ldapCommunityMembers)
    {
        Set communityMembers = new HashSet();

        try {

            if (ldapCommunityMembers != null)
            {
                NamingEnumeration ldapCommunityMembersList = ldapCommunityMembers.getAll();
                while(ldapCommunityMembersList.hasMore())
                {
                    String communityMember = (String) ldapCommunityMembersList.next();

                    int terminator = -1;

                    String port = null;

                    String ipOrHostname = communityMember;

                    boolean masterMember = false;

                    // ':' is tested before '!'. So for "hostA:9000!", everything after the colon,
                    // including the '!', becomes the port text, and the member is re-emitted as
                    // "<IP>:9000!".
                    if ((terminator = communityMember.indexOf(":")) != -1)
                    {
                        ipOrHostname = communityMember.substring(0, terminator);
                        port = communityMember.substring(terminator + 1);
                    }
                    else if ((terminator = communityMember.indexOf('!')) != -1)
                    {
                        masterMember = true;
                        ipOrHostname = communityMember.substring(0, terminator);
                    }

                    try
                    {
                        // getByName accepts both hostnames and literal IPs; an unresolvable name
                        // is caught below so that only this member is skipped.
                        String ipAddress = InetAddress.getByName(ipOrHostname).getHostAddress();

                        if (port != null)
                            communityMembers.add(ipAddress + ':' +  port);
                        else if (masterMember)
                            communityMembers.add(ipAddress + '!');
                        else
                            communityMembers.add(ipAddress);
                    }
                    catch(UnknownHostException ex) {
                        errorLog.println("Failed to parse IP address or resolve host name " + ipOrHostname + ": skipping community member");
                    }
                }
            }

        } catch(NamingException ex) {
            errorLog.println("Failed to read attribute values: " + ldapCommunityMembers + ": " + ex);
        }

        return communityMembers;
    }

    /**
     * Joins the members that are not local as "ip:port" separated by commas; two remote members
     * give "ipA:portA,ipB:portB" in HashSet iteration order. Returns null when the input is null
     * or empty, or when every member is local. If listing local addresses fails, the empty set
     * from the line below stays in place and no member is filtered out.
     */
    public static String formatNonLocalAddresses(Set addresses)
    {
        if (addresses == null)
            return null;

        String formattedIpAddresses = null;

        Iterator addressesIterator = addresses.iterator();

        Set localAddresses = new HashSet();

        try {
            localAddresses = getLocalAddresses();
        } catch(IOException nonFatal) {
            errorLog.println("Failed to list local addresses: " + nonFatal);
        }

        while(addressesIterator.hasNext())
        {
            InetSocketAddress currentSocketAddress = (InetSocketAddress) addressesIterator.next();

            if (localAddresses.contains(currentSocketAddress.getAddress()))
                continue;

            if (formattedIpAddresses == null)
                formattedIpAddresses = currentSocketAddress.getAddress().getHostAddress() + ':' + currentSocketAddress.getPort();
            else
                formattedIpAddresses += ',' + currentSocketAddress.getAddress().getHostAddress() + ':' + currentSocketAddress.getPort();
        }

        return formattedIpAddresses;
    }

    /**
     * Turns host[:port][!] strings into resolved InetSocketAddress values, and communityMembers
     * must not be null. A ':' that comes after '!' is rejected. For example, "hostA:9000!" has ':'
     * at index 5 and '!' at 10, which gives host "hostA" and port "9000". Each failing member is
     * dropped with a log line and the rest are still processed.
     */
    public static Set parseSocketAddresses(Set communityMembers)
    {
        Set socketAddresses = new HashSet();

        Iterator communityMembersIterator = communityMembers.iterator();
        while(communityMembersIterator.hasNext())
        {
            String communityMember = (String) communityMembersIterator.next();

            int portSeparator = communityMember.indexOf(":");
            int masterTerminator = communityMember.indexOf('!');

            // Allow hostname without port and do not validate the given port
            if (portSeparator != -1 && masterTerminator != -1 && portSeparator > masterTerminator)
            {
                errorLog.println(
                    "Ill-formatted community configuration " +
                    communityMember +
                    ": expected format host[:port][!]");
                continue;
            }

            String port = null;
            String ipOrHostname = null;

            // default port when the member does not specify one
            port = Main.theSystemProperties.getProperty("Router.sessionStore.storeServerPort");
            // The default port is replaced only when a ':' is present, and a '!' after the port is
            // cut off the port text. Without ':', for example "hostA!", the host is "hostA" and
            // the default port is kept.
            if(portSeparator != -1) {
                ipOrHostname=communityMember.substring(0,portSeparator);
                if(masterTerminator == -1)
                    port=communityMember.substring(portSeparator+1);
                else
                    port=communityMember.substring(portSeparator+1,masterTerminator);
            }
            else {
                infoLog.println("Undefined port for host:port defined in virtual router LDAP object: " + communityMember + " will use 'Router.sessionStore.storeServerPort' instead");
                ipOrHostname =
                  ( masterTerminator == -1 ?
                    communityMember :
                    communityMember.substring(0, masterTerminator));
            }

            int thePort;
            try
            {
                // A missing system property makes parseInt(null) throw NumberFormatException,
                // which is logged like a missing port. A port outside 0 to 65535 makes
                // InetSocketAddress throw IllegalArgumentException, which is not caught here.
                thePort = Integer.parseInt(port);
                socketAddresses.add(new InetSocketAddress(InetAddress.getByName(ipOrHostname), thePort));
            }
            catch(NumberFormatException mp) {
                errorLog.println(
                    "Missing port for host:ip defined in virtual router LDAP object: " +
                    communityMember);
            }
            catch (UnknownHostException ex) {
                // Could not resolve hostname or ill-formatted IP address: ignore this member
                errorLog.println("Unable to resolve hostname or ill-formatted IP address: " + ipOrHostname);
            }
        }

        return socketAddresses;
    }

    //  Parse the hot-standby pair from the set of the community members.
    public static HostPair parseHotStandbyPair(Set communityMembers)
    {
        // Exactly two members carrying '!' must be found. The first one seen in set iteration
        // order becomes firstHost and the second becomes secondHost, so which host is master is
        // not fixed, though HostPair is unordered anyway. With no '!' members the method returns
        // null silently; with one, or with more than two, it logs and returns null.
        String masterHost = null;
        String slaveHost = null;

        Iterator communityMembersIterator = communityMembers.iterator();
        while (communityMembersIterator.hasNext())
        {
            String communityMember = (String) communityMembersIterator.next();
            int terminator = communityMember.indexOf(":");
            int masterTerminator = communityMember.indexOf('!');

            // Members without '!' are not hot-standby candidates.
            if (masterTerminator == -1)
                continue;

            // skip the master terminator and if there is no port
            // if there is a port, then skip that as well to get the host name out
            String host = communityMember.substring(0, (terminator == -1) ? masterTerminator : terminator);

            // Host texts are only collected here; resolution waits until both are known.
            if (masterHost == null)
                masterHost = host;
            else if (slaveHost == null)
                slaveHost = host;
            else {
                errorLog.println("More than two SAEe were specified as hot-stanby: ignoring all. Community = " + communityMembers);
                return null;
            }
        }

        if (masterHost == null)
            return null;

        if (slaveHost == null) {
            errorLog.println("Only one SAE specified as hot-standby: ignoring all. Community = " + communityMembers);
            return null;
        }

        // Two names that resolve to the same address make the HostPair constructor throw
        // IllegalArgumentException, which propagates to the caller.
        try {
            return new HostPair(InetAddress.getByName(masterHost), InetAddress.getByName(slaveHost));
        } catch(UnknownHostException ex) {
            errorLog.println("Failed to parse hot-standby address configuration: " + ex);
            return null;
        }
    }

    /*
     * Remove all local IP addresses from the given set.
     */
    public static Set removeLocalAddresses(Set inetSockets) {

        // Works on a copy, so the caller's set is left unchanged. Elements are Strings such as
        // "ip:port", optionally with a leading '/' as in InetSocketAddress text. For example,
        // "/ipA:9000" is reduced to "ipA", resolved, and removed if it is a local address.
        Set retval = new HashSet(inetSockets);
        try {
            Set localIps = getLocalAddresses();

            for (Iterator iter = retval.iterator(); iter.hasNext();) {

                String inetSocket = (String) iter.next();

                if (inetSocket.startsWith("/")) {
                    // strip the leading slash of an InetAddress string form
                    inetSocket = inetSocket.substring(1);
                }
                String ipStr = (inetSocket.indexOf(":") != -1) ? inetSocket.substring(0, inetSocket.indexOf(":")) : inetSocket;
                InetAddress addr;
                try {
                    addr = InetAddress.getByName(ipStr);
                    if (localIps.contains(addr)) {
                        iter.remove();
                    }
                } catch (UnknownHostException e) {
                    // An unresolvable entry, or a failure to list local interfaces (below), throws
                    // AssertionError instead of returning a partial result.
                    throw new AssertionError("Invalied host " + ipStr + " is included in the community");
                }
            }

        } catch (SocketException e) {
            throw new AssertionError("Unable to retrieve local sae ip addresses");
        }

        return retval;
    }
}
