/*
 * Adapts a RadiusPacket to the RadiusPacketDelegate interface so callers can append and read
 * attributes by a textual name instead of raw ids. Every public method first resolves the name
 * through lookupAttribute, which turns forms such as "<id>", "<name>[.<content type>]" or
 * "26.<vendor>.<vendor type>[.<content type>]" into an AttributeInfo using the shared RadiusDict.
 * The result is cached in a static map shared by all instances. The resolved content type then
 * picks which packet method is called on append and which RadiusUtils conversion is used on read,
 * and attribute id 26 switches both directions to the vendor-specific calls.
 */
package net.jalnero.smgt.sae.plugin;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.sae.radius.BufferException;
import net.jalnero.smgt.sae.radius.RadiusDict;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusUtils;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketDelegate;
import net.jalnero.smgt.sae.radiuslib.RadiusPacketFailedAccessException;
import net.jalnero.smgt.sae.util.CIHashMap;

/**
 * Each instance works on the one packet given to its constructor, while the dictionary and the
 * name cache are static and so shared by all instances and threads.
 */
public class RadiusPacketDelegateImpl implements RadiusPacketDelegate {
    
    /**
     * Returned by getAttributeValues whenever nothing is found; it has no elements, so sharing one
     * instance among callers exposes no state.
     */
    private static final Object[] EMPTY_VALUES = {};
    
    /**
     * Held as an int so it can be passed straight to String.indexOf(int).
     */
    private static final int DOT = '.';
    
    /**
     * Shared dictionary used for all name, type and vendor lookups; lookupAttribute may add
     * attributes to it, and such additions are visible to every later lookup in any instance.
     */
    private static RadiusDict dict = new RadiusDict("RadiusPacketDelegateImpl");
    
    /**
     * Maps the exact name string passed by callers to its resolved AttributeInfo. Only successful
     * resolutions are stored, so an invalid name is parsed again on each call and throws again.
     * The map is wrapped synchronized because it is static and reached from every instance.
     */
    private static Map attributeCache = Collections.synchronizedMap(new CIHashMap());
    
    /**
     * Resolved form of one attribute name: the RADIUS attribute id, its content type, and for id
     * 26 the vendor id and vendor type. Fields are only written in the constructor, so a cached
     * instance does not change once shared.
     */
    private static class AttributeInfo {
        
        public byte getAttributeId() {
            return attributeId;
        }
        
        public byte getAttributeType() {
            return attributeType;
        }
        
        public int getVendorId() {
            return vendorId;
        }
        
        public byte getVendorType() {
            return vendorType;
        }
        
        private final void reset() {
            attributeId = 0;
            vendorId = 0;
            vendorType = 0;
            attributeType = 0;
        }
        
        public AttributeInfo(byte attributeId, byte attributeType, int vendorId, byte vendorType) {
            reset();
            
            this.attributeId = attributeId;
            this.attributeType = attributeType;
            this.vendorId = vendorId;
            this.vendorType = vendorType;
        }
        
        private byte attributeId;
        private int vendorId;
        private byte vendorType;
        private byte attributeType;
    }
    
    /**
     * Appends a numeric attribute; the value -1 means absent and adds nothing, so -1 itself can
     * never be written through this method.
     */
    public void append(String attributeName, long value) throws RadiusPacketFailedAccessException {
        // Nothing to append if the value is -1
        if (value == -1) {
            return;
        }
        
        // A null result, which lookupAttribute gives only for a null or empty name, is ignored
        // silently rather than raising an error.
        final AttributeInfo attrInfo = lookupAttribute(attributeName);
        if (null == attrInfo) {
            // Attribute could not be looked up -> abort adding it
            return;
        }
        
        final byte attrId = attrInfo.getAttributeId();
        final byte attributeType = attrInfo.getAttributeType();
        
        // Only numeric content types (1, 3, 4) accept a long value
        if (attributeType != 1 && attributeType != 3
                && attributeType != 4) {
            // Types 1, 3 and 4 are the ones getAttributeValues reads back as longs, so a value
            // written here can be read again under the same name.
            throw new RadiusPacketFailedAccessException("Failed to append attribute " + attributeName
                    + " since the attribute type is invalid.");
        }
        
        // Id 26 marks a vendor-specific attribute, whose value is keyed by vendor id and vendor
        // type instead of by the attribute id.
        if (attrId != 26) {
            // Adding a long value attached to a normal attribute
            packet.addIntAttribute(value, attrId);
        } else {
            // Adding a long value attached to a vendor specific attribute
            final int vendorId = attrInfo.getVendorId();
            final byte attributeSubType = attrInfo.getVendorType();
            packet.addVendorLongAttribute(value, vendorId, attributeSubType);
        }
    }
    
    /**
     * Appends a textual attribute; null or empty strings are skipped, and only content types 2 and
     * 5 are accepted, while any other type throws.
     */
    public void append(String attributeName, String value) throws RadiusPacketFailedAccessException {
        // Nothing to append for a null or empty value
        if (value == null || value.length() == 0) {
            return;
        }
        
        final AttributeInfo attrInfo = lookupAttribute(attributeName);
        if (null == attrInfo) {
            // Attribute could not be looked up -> abort adding it
            return;
        }
        
        final byte attrId = attrInfo.getAttributeId();
        final byte attributeType = attrInfo.getAttributeType();
        final int vendorId = attrInfo.getVendorId();
        final byte attributeSubType = attrInfo.getVendorType();
        
        if (attributeType != 2 && attributeType != 5) {
            throw new RadiusPacketFailedAccessException("Failed to append attribute " + attributeName
                    + " since the attribute type is invalid.");
        }
        
        // Type 5 values go in as UTF-8 bytes and are read back by toStringsUtf8; they bypass the
        // password handling below, which applies only to type 2.
        if (attributeType == 5) {
            // Special handling for text/utf-8 attributes
            try {
                // Every Java platform must support UTF-8, so the catch below is not expected to
                // run in practice.
                final byte[] valueBytes = value.getBytes("UTF-8");
                if (attrId != 26) {
                    packet.addAttribute(valueBytes, attrId);
                } else {
                    packet.addVendorAttribute(valueBytes, vendorId, attributeSubType);
                }
            } catch (UnsupportedEncodingException e) {
                final String errorMessage = "Failed to append attribute " + attributeName + " in UTF_8: [" + e + ']';
                throw new RadiusPacketFailedAccessException(errorMessage);
            }
            return;
        }
        
        // Ids 3 and 2 are checked before the vendor test and routed to addChapPassword and
        // addPasswordAttribute, so these two ids never go through addStringAttribute.
        if (attrId == 3) {
            packet.addChapPassword(value);
        } else if (attrId == 2) {
            packet.addPasswordAttribute(value);
        } else if (attrId != 26) {
            packet.addStringAttribute(value, attrId);
        } else {
            packet.addVendorAttribute(value, vendorId, attributeSubType);
        }
    }
    
    /**
     * Reads every value stored under the named attribute, converted per content type: 1, 3 and 4
     * become longs, 2 is decoded as Latin-1 and 5 as UTF-8. An unknown name, a missing attribute,
     * an empty list or a type outside these five returns the shared empty array, and conversion
     * failures become RadiusPacketFailedAccessException.
     */
    public Object[] getAttributeValues(String attributeName) throws RadiusPacketFailedAccessException {
        Object[] attrValues = EMPTY_VALUES;
        byte[] attrValuesBytes = null;
        List attrValuesList = null;
        
        final AttributeInfo attrInfo = lookupAttribute(attributeName);
        if (null == attrInfo) {
            // Attribute could not be looked up -> no values
            return attrValues;
        }
        
        final byte attrId = attrInfo.getAttributeId();
        final byte attributeType = attrInfo.getAttributeType();
        if (attrId != 26) {
            final Map attrs = packet.getAttributeMap();
            if (null != attrs) {
                // The key must be a Byte to match how the packet map is keyed by attribute id; an
                // Integer key would find nothing.
                attrValuesList = (List) attrs.get(new Byte(attrId));
                if (null != attrValuesList && attrValuesList.size() > 0) {
                    try {
                        switch (attributeType) {
                            case 1:
                            case 3:
                            case 4:
                                attrValues = RadiusUtils.toLongs(attrValuesList);
                                break;
                            case 2:
                                attrValues = RadiusUtils.toStringsLatin1(attrValuesList);
                                break;
                            case 5:
                                attrValues = RadiusUtils.toStringsUtf8(attrValuesList);
                            break;
                        }
                    } catch (BufferException e) {
                        final String errorMessage = "Failed to get numeric values for " + attributeName + ": [" + e
                                + ']';
                        throw new RadiusPacketFailedAccessException(errorMessage);
                    } catch (UnsupportedEncodingException e) {
                        final String errorMessage = "Failed to get values for " + attributeName + " in UTF_8: [" + e
                        + ']';
                        throw new RadiusPacketFailedAccessException(errorMessage);
                    }
                }
            }
        } else {
            final int vendorId = attrInfo.getVendorId();
            final byte attributeSubType = attrInfo.getVendorType();
            // Vendor values sit in a two-level map: first by Integer vendor id, then by Byte
            // vendor type.
            final Map vendorAttrs = (Map) packet.getVendorAttributeMap().get(new Integer(vendorId));
            if (null != vendorAttrs) {
                attrValuesList = (List) vendorAttrs.get(new Byte(attributeSubType));
                if (null != attrValuesList && attrValuesList.size() > 0) {
                    try {
                        switch (attributeType) {
                            case 1:
                            case 3:
                            case 4:
                                attrValues = RadiusUtils.toLongs(attrValuesList);
                                break;
                            case 2:
                                attrValues = RadiusUtils.toStringsLatin1(attrValuesList);
                                break;
                            case 5:
                                attrValues = RadiusUtils.toStringsUtf8(attrValuesList);
                            break;
                        }
                    } catch (BufferException e) {
                        final String errorMessage = "Failed to get numeric values for " + attributeName + ": [" + e
                                + ']';
                        throw new RadiusPacketFailedAccessException(errorMessage);
                    } catch (UnsupportedEncodingException e) {
                        final String errorMessage = "Failed to get values for " + attributeName + " in UTF_8: [" + e
                        + ']';
                        throw new RadiusPacketFailedAccessException(errorMessage);
                    }
                }
            }
        }
        return attrValues;
    }
    
    /**
     * Resolves a caller's attribute name, checking the cache first and storing each successful
     * result under the exact name given. Returns null for a null or empty name and throws
     * RadiusPacketFailedAccessException when the id, name, vendor or content type cannot be
     * resolved.
     */
    private final AttributeInfo lookupAttribute(String attributeName) throws RadiusPacketFailedAccessException {
        // Try the attributeCache first
        final Object cachedValue = attributeCache.get(attributeName);
        if (null != cachedValue) {
            return (AttributeInfo) cachedValue;
        }
        
        if (null == attributeName || attributeName.length() == 0) {
            return null;
        }
        
        byte attrId = 0;
        byte attrType = 0;
        int vendorId = 0;
        byte vendorType = 0;
        // Accepted forms: "<id>", "<name or id>[.<content type>]" and
        // "26.<vendor>.<vendor type>[.<content type>]" / "vendor-specific.<vendor>.<vendor type>[.<content type>]"
        try {
            // Numeric attribute ID handling
            attrId = parseAttrId(attributeName);
            // A plain number such as "31" resolves here, taking its content type from the
            // dictionary. The exception thrown below for an unknown id is not a
            // NumberFormatException, so it leaves the method instead of falling into the name
            // branch.
            attrType = RadiusPacketDelegateImpl.dict.getAttrType(attrId);
            if (attrType == -1) {
                throw new RadiusPacketFailedAccessException("Invalid attribute id: " + attributeName);
            }
        } catch (NumberFormatException e) {
            // Not a plain numeric attribute id
            if (!attributeName.startsWith("26.") && !attributeName.toLowerCase().startsWith("vendor-specific.")) {
                // Getting or setting of a radius attribute with a name
                String actualAttributeName = attributeName;
                String attributeSubType = null;
                // Only the first dot splits, so for "31.x" the id part is "31" and "x" is the
                // content type; the id part may be numeric or a dictionary name.
                int indexOfDot = attributeName.indexOf(DOT);
                if (indexOfDot != -1) {
                    actualAttributeName = attributeName.substring(0, indexOfDot);
                    attributeSubType = attributeName.substring(indexOfDot + 1);
                }
                
                try {
                    attrId = parseAttrId(actualAttributeName);
                } catch (NumberFormatException nfe) {
                    attrId = RadiusPacketDelegateImpl.dict.getAttrID(actualAttributeName);
                    if (attrId == -1) {
                        throw new RadiusPacketFailedAccessException("Invalid attribute id: " + attributeName);
                    }
                }
                
                // The type given after the dot is used only when the dictionary has no type for
                // the id; otherwise the dictionary type wins and the suffix is ignored.
                attrType = RadiusPacketDelegateImpl.dict.getAttrType(attrId);
                if (attrType == -1) {
                    // A result of 0 rejects the name; any other type is registered below with the
                    // id, so later lookups of that id find it in the dictionary.
                    attrType = RadiusDict.stringToContenttype(attributeSubType);
                    if (attrType == 0) {
                        throw new RadiusPacketFailedAccessException("Invalid attribute id: " + attributeName);
                    }
                    // Unknown to the dictionary: register it with the given content type
                    RadiusPacketDelegateImpl.dict.addAttribute(attrId, actualAttributeName, attrType);
                }
            } else {
                // Getting or setting of a radius vendor attribute with numeric vendor & attribute ids or names.
                attrId = 26;
                // For "26.V.T.C" the first dot splits off "V.T.C", then "V" becomes the vendor
                // name, "T" the vendor type and "C" the content type; a "vendor-specific." prefix
                // is split the same way at its dot.
                final int firstLayerIndexOfDot = attributeName.indexOf(DOT);
                String vendorString = attributeName.substring(firstLayerIndexOfDot + 1);
                int vendorTypeIndexOfDot = vendorString.indexOf(DOT);
                
                // Without a second dot there is no vendor type, so a name such as "26.V" is
                // rejected.
                if (vendorTypeIndexOfDot == -1) {
                    throw new RadiusPacketFailedAccessException("Missing vendor type definition: " + attributeName);
                }
                
                String attributeVendorName = vendorString.substring(0, vendorTypeIndexOfDot);
                vendorString = vendorString.substring(vendorTypeIndexOfDot + 1);
                
                // Stays empty when the name has only vendor and vendor type; otherwise everything
                // after the third dot, dots included, is taken as the content type.
                String attributeSubType = "";
                vendorTypeIndexOfDot = vendorString.indexOf(DOT);
                if (vendorTypeIndexOfDot != -1) {
                    attributeSubType = vendorString.substring(vendorTypeIndexOfDot + 1);
                    vendorString = vendorString.substring(0, vendorTypeIndexOfDot);
                }
                
                // A NumberFormatException from either dictionary lookup is turned into the
                // delegate's own exception, naming the full attribute string.
                try {
                    vendorId = RadiusPacketDelegateImpl.dict.getVendorId(attributeVendorName);
                    vendorType = RadiusPacketDelegateImpl.dict.getVendorType(vendorString, vendorId);
                } catch (NumberFormatException nfe) {
                    throw new RadiusPacketFailedAccessException("Invalid vendor id or type: " + attributeName);
                }
                
                attrType = RadiusPacketDelegateImpl.dict.getContentType(attributeSubType, vendorString, vendorId);
                if (attrType == 0) {
                    throw new RadiusPacketFailedAccessException("Invalid attribute type: " + attributeName);
                }
            }
        }
        // Cached only after every check above has passed; concurrent first lookups of one name may
        // each resolve and store, and the last put is kept.
        AttributeInfo afi = new AttributeInfo(attrId, attrType, vendorId, vendorType);
        attributeCache.put(attributeName, afi);
        return afi;
    }
    
    /**
     * Parses a numeric attribute id; values 128 to 255 are mapped onto the signed byte range.
     */
    static byte parseAttrId(String s) {
        // Accepts -128 to 255, so both signed and unsigned forms of a byte pass; for example "200"
        // becomes (byte) -56. Anything outside that range throws NumberFormatException, which
        // lookupAttribute treats as not being a number and falls back to name parsing.
        final int id = Integer.parseInt(s);
        if (id < Byte.MIN_VALUE || id > 255) {
            throw new NumberFormatException("Value out of range. Value:\"" + s + "\"");
        }
        return (byte) id;
    }
    
    /**
     * The packet is kept by reference, so appends change the caller's packet directly and reads
     * see its current contents.
     */
    public RadiusPacketDelegateImpl(RadiusPacket packet) {
        this.packet = packet;
    }
    
    private RadiusPacket packet;
    
}
