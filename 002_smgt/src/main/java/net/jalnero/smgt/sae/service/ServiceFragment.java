/*
 * Holds one service fragment: a subscriber reference expression, a service name, a mandatory flag,
 * a service group, a require-subscription flag and an optional list of substitution names.
 * Package-level setters fill it, and setSubstitutionNames parses a comma-separated list, recording
 * "key=value" entries in needReplaceSubst by their list position. Equality uses the expression and
 * service name, and hashCode returns a value cached by initHashcode, so initHashcode must be
 * called after those two fields are set. Serialization writes a version number, a byte length and
 * a nested object stream holding the fields.
 */
package net.jalnero.smgt.sae.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jalnero.smgt.lib.logging.LogWriter;

public class ServiceFragment implements Externalizable {

    /**
     * Fixed stream identifier; changing it makes previously written streams unreadable.
     */
    static final long serialVersionUID = 5520248291631296529L;
    
    /**
     * Written before the payload; readExternal reads the fields only when the stored version is at
     * least 1.
     */
    private final static int VERSION = 1;
    
    /**
     * Consecutive indices 0 to 5, one per fragment property, in the same order as the fields.
     */
    static final public int SUBSCRIBER_REF_EXPR   = 0;
    static final public int SERVICE_NAME          = SUBSCRIBER_REF_EXPR+1;
    static final public int MANDATORY_FLAG        = SERVICE_NAME+1;
    static final public int SERVICE_GROUP         = MANDATORY_FLAG+1;
    static final public int REQUIRE_SUBSCRIPTION  = SERVICE_GROUP+1;
    static final public int SUBSTITUTION_NAMES    = REQUIRE_SUBSCRIPTION+1;
        
    private static final LogWriter log = LogWriter.getLogWriter("ServiceFragment", (byte) 10);
    
    void setSubscriberRefExpr(String val) {
        subscriberRefExpr = val;
    }
    
    void setServiceName(String val) {
        serviceName = val;
    }

    void setMandatoryFlag(boolean val) {
        mandatory = val;
    }
    
    void setServiceGroup(String val) {
        serviceGroup = val;
    }
    
    void setRequireSubscription(boolean val) {
       requireSubscription = val;
    }
    
    /**
     * Example: "a, x=b, =c, d=" gives the list [a, b] and the map {1 -> "x"}. "=c" and "d=" are
     * skipped because their key or value is blank, and skipped entries do not advance the index. A
     * null or empty argument leaves the current list unchanged.
     */
    void setSubstitutionNames(String val) {
        
        if(val == null || val.length() == 0) {
            return;
        }
        
        substitutionNames = new ArrayList();
        
        int substCount = 0;
        String[] split = val.split(",");
        
        for(int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
            
            // Blank entries, as in "a,,b", are dropped without taking an index.
            if(split[i].length() != 0) {
                
                int equalPos = split[i].indexOf("=");
                
                if(equalPos != -1) {
                    String key = split[i].substring(0,equalPos).trim();
                    
                    if(key.length() == 0) {
                        if(log.isActive()) {
                            log.println("Will ignore substitution ["+ split[i] +"] from list of substitutions of fragment " + serviceName + " and user ref expression ["+ subscriberRefExpr +"]. It is not completly defined.");
                        }
                        
                        continue;
                    }
                    
                    // For key=value entries only the value is stored in the list; the key goes
                    // into needReplaceSubst.
                    split[i] = split[i].substring(equalPos+1).trim();
                    
                    if(split[i].length() == 0) {
                        if(log.isActive()) {
                            log.println("Will ignore substitution ["+ split[i] +"] from list of substitutions of fragment " + serviceName + " and user ref expression ["+ subscriberRefExpr +"]. It is not completly defined.");
                        }

                        continue;
                    }
                    
                    // The map key is the value's index in substitutionNames, so
                    // getNeedReplaceSubst().get(i) pairs with getSubstitutionNames().get(i).
                    needReplaceSubst.put(new Integer(substCount), key);
                    
                }
                
                substitutionNames.add(split[i]);
                
                substCount++;
            }
        }
        
        // An input with no usable entries leaves null rather than an empty list, matching what
        // readExternal produces for a count of 0.
        if(substitutionNames.isEmpty()) {
            substitutionNames = null;
        }
    }
    
    public String getSubscriberRefExpr() {
        return subscriberRefExpr;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    public boolean isMandatory() {
        return mandatory;
    }
    
    public String getServiceGroup() {
        return serviceGroup;
    }
    
    public boolean getRequireSubscription() {
        return requireSubscription;
    }
    
    public List getSubstitutionNames() {
        return substitutionNames;
    }
    
    /**
     * Always returns true; no field is checked.
     */
    public boolean validate() {
        return true;
    }
    
    public Map getNeedReplaceSubst() {
        return needReplaceSubst;
    }
    
    /**
     * Returns the cached value, which stays 0 until initHashcode runs, and does not change when
     * the setters change fields later.
     */
    public int hashCode() {
        return hashCodeValue;
    }
    
    public void initHashcode() {
        // StringBuffer.append(null) appends "null", so a fragment with neither field set hashes
        // the string "nullnull".
        hashCodeValue = (new StringBuffer().append(getSubscriberRefExpr()).append(getServiceName()).toString()).hashCode();
    }
    
    /**
     * The argument is cast to ServiceFragment without an instanceof check.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        ServiceFragment fragLookup = (ServiceFragment)obj;

        String one = new StringBuffer().append(getSubscriberRefExpr()).append(getServiceName()).toString();
        String other = new StringBuffer().append(fragLookup.getSubscriberRefExpr()).append(fragLookup.getServiceName()).toString();

        if (one == null) {
            boolean bothNull = false;

            if (other == null) {
                bothNull = true;
            }
            
            return bothNull;
        }
        
        // Compares the two fields separately, so expression "ab" with name "c" is not equal to "a"
        // with "bc", even though their concatenations, and so their hashes, match.
        return Objects.equals(getSubscriberRefExpr(), fragLookup.getSubscriberRefExpr())
            && Objects.equals(getServiceName(), fragLookup.getServiceName());
    }
    
    /**
     * Layout: an int version, an int byte count, then that many bytes forming a nested object
     * stream. needReplaceSubst is not part of the stream, so after reading it is the empty map
     * created by the no-argument constructor.
     */
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
       
       int version = input.readInt();
       int serialSize = input.readInt();
       
       byte[] serial = new byte[serialSize];
       
       input.readFully(serial);
       
       ObjectInput oin  = new ObjectInputStream(new ByteArrayInputStream(serial));
       
       if(version >= 1) {
           subscriberRefExpr = oin.readUTF();
           
           // Reverses writeExternal, which writes a null expression or name as ""; serviceGroup
           // keeps "" as read.
           if(subscriberRefExpr.length() == 0) {
               subscriberRefExpr = null;
           }
           
           serviceName = oin.readUTF();
           
           if(serviceName.length() == 0) {
               serviceName = null;
           }
           
           mandatory = oin.readBoolean();
           
           serviceGroup = oin.readUTF();
           
           requireSubscription = oin.readBoolean();
           
           int size = oin.readInt();
           
           if(size != 0) {
               substitutionNames = new ArrayList();
               
               for(int i = 0; i < size; i++) {
                   substitutionNames.add(oin.readUTF());
               }
           } else {
               substitutionNames = null;
           }
           
       }
       
       // Recomputes the cached hash so that a deserialized fragment hashes like one built through
       // the setters.
       initHashcode();
       
       oin.close();
    }
    
    /**
     * The fields go into a separate in-memory object stream first, so their byte length can be
     * written ahead of them.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       ObjectOutput obj = new ObjectOutputStream(baos);
       
       obj.writeUTF(subscriberRefExpr == null ? "" : subscriberRefExpr);
       obj.writeUTF(serviceName == null ? "" : serviceName);
       obj.writeBoolean(mandatory);
       obj.writeUTF(serviceGroup);
       obj.writeBoolean(requireSubscription);
       
       if(substitutionNames != null && !substitutionNames.isEmpty()) {
           obj.writeInt(substitutionNames.size());
           
           for(int i = 0; i < substitutionNames.size(); i++) {
               obj.writeUTF((String)substitutionNames.get(i));
           }
       } else {
           obj.writeInt(0);
       }
       
       // Closing flushes the inner stream's buffered data into baos, so the size and bytes read
       // next are complete.
       obj.close();
       
       output.writeInt(VERSION);
       output.writeInt(baos.size());
       output.write(baos.toByteArray());
    }
    
    private final void initialize() {
       
       subscriberRefExpr  = null;
       serviceName        = null;
       mandatory          = false;
       serviceGroup       = "";
       requireSubscription = false;
       substitutionNames  = null;
       // serviceGroup starts as "" rather than null, and needReplaceSubst is always a fresh empty
       // map.
       needReplaceSubst   = new HashMap();
    }
    
    /**
     * Externalizable needs this public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public ServiceFragment() {
       initialize();
    }
    
    private String subscriberRefExpr;
    private String serviceName;
    private boolean mandatory;
    private String serviceGroup;
    private boolean requireSubscription;
    private List substitutionNames;
    private int hashCodeValue;
    private Map needReplaceSubst;
}
