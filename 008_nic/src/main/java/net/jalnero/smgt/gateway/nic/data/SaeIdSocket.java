/*
 * Represents an SAE identity as a resolved host address plus a port, parsed from a host:port
 * string form. fromString resolves the host through InetAddress and stores its textual address, so
 * two spellings of the same host compare equal. Port 0 marks the undefined value, and one shared
 * undefined instance is returned for null or empty input. The type takes no part in key matching
 * or sorting.
 */
package net.jalnero.smgt.gateway.nic.data;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class implements the SAE ID type using only the host name
 * and the port number.
 *
 * Equality for this type is strictly determined by the host
 * address and the port number. All undefined instances (port number 0)
 * are equal to each other.
 *
 */
public class SaeIdSocket implements NetworkData {

    static final long serialVersionUID = 8892984400317695050L;

    private String qualifier;
    private String hostName;
    private int portNumber;

    private static final SaeIdSocket _UNDEFOBJ = new SaeIdSocket();

    public boolean equals(Object o) {
        if (o == null)
            return false;

        try {
          SaeIdSocket osae = (SaeIdSocket)o;
          if (isUndefined()) {
              return osae.isUndefined();
          }
          if (osae.isUndefined()) return false;

          return portNumber == osae.portNumber && hostName.equals(osae.hostName);
        }
        catch (ClassCastException x) {
            return false;
        }
    }

    private static final SaeIdSocket fromString(String aInitValue) {

        if (aInitValue == null || aInitValue.length() == 0) {
            return _UNDEFOBJ;
        }
        try {
            // The last colon splits host from port, e.g. "host:8080" gives idx 4, host "host" and
            // port 8080. An idx below 1 rejects a missing colon or an empty host, and an idx at
            // the end rejects an empty port.
            int idx = aInitValue.lastIndexOf(':');

            if (idx<1||idx==aInitValue.length()-1) {
                throw new IllegalArgumentException("Ill-formatted socket address "+aInitValue+"; missing ':', host name or port number.");
            }
            // Resolution may consult the name service; an UnknownHostException is an IOException,
            // so the catch below turns it into an IllegalArgumentException.
            InetAddress add = InetAddress.getByName(aInitValue.substring(0,idx));
            // A non-numeric port throws NumberFormatException, which is itself an
            // IllegalArgumentException, so it reaches the caller unwrapped.
            int port = Integer.parseInt(aInitValue.substring(idx+1));

            // Character.MAX_VALUE is 65535, the largest TCP port; a port of 0 passes this check
            // and yields a value that isUndefined reports as undefined.
            if (port <0 || port > Character.MAX_VALUE) {
                throw new IllegalArgumentException("Port number must be between 0 and "+((int)Character.MAX_VALUE));
            }

            SaeIdSocket sae = new SaeIdSocket();
            sae.hostName = add.getHostAddress();
            sae.portNumber = port;
            return sae;
        }
        catch (IOException x) {
            throw new IllegalArgumentException("Could not create socket address due to "+x);
        }
    }

    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public final String getTypeName() {
        return qualifier == null ? "SaeIdSocket" :
            new StringBuffer("SaeIdSocket(").append(qualifier).append(')').toString();
    }

    public int hashCode() {
        if (isUndefined())
            return 9;

        // Only the host is hashed; equal values always share a host, so this stays consistent with
        // equals.
        return hostName.hashCode();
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

    public boolean isUndefined() {
        return portNumber == 0;
    }

    public NetworkData newInstance(String aInitValue) {
        return newInstance(aInitValue, qualifier);
    }

    public NetworkData newInstance(String aInitValue, String aQualifier) {
        if (aQualifier == null) return fromString( aInitValue );

        // For empty input a fresh instance replaces the shared undefined one, so setting the
        // qualifier never changes _UNDEFOBJ.
        SaeIdSocket nd = aInitValue != null && aInitValue.length() > 0 ?
          fromString(aInitValue) : new SaeIdSocket();

        nd.qualifier = aQualifier;
        return nd;
    }

    public String toString() {
        if (isUndefined())
            return getTypeName();

        return new StringBuffer().append(getTypeName()).append(':').append(stringForm()).toString();
    }

    public String stringForm() {
        if (isUndefined()) return "";

        return new StringBuffer().append(hostName).append(':').append(portNumber).toString();
    }

    public String normalizedStringForm() {
        return new StringBuffer().append(hostName.toLowerCase()).append(':').append(portNumber).toString();
    }

public String getQualifier() {
  return qualifier;
}

  private final void initUndefined() {
    hostName = "";
    portNumber = 0;
  }

    public SaeIdSocket() {
      initUndefined();
    }
}
